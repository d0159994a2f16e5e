/*
 * Subclasses call put from their constructors; getUrl can be called at any time and reflects the
 * puts so far.
 */
package qualevio.app.launch.sdk.scheme;

import android.net.Uri;

/**
 * Builds "scheme://microgame?..." with each value as a URL-encoded query parameter.
 */
public abstract class SchemeBuilder {
    public final Uri.Builder uri;

    public SchemeBuilder(String scheme) {
        this.uri = new Uri.Builder().scheme(scheme).authority("microgame");
    }

    public final void put(String name, Object value) {
        // A repeated name is appended again, not replaced.
        uri.appendQueryParameter(name, String.valueOf(value));
    }

    public String getUrl() {
        return uri.build().toString();
    }
}
