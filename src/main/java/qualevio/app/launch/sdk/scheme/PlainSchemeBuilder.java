/*
 * Adds six fields as query parameters, hostName first and sdk last.
 */
package qualevio.app.launch.sdk.scheme;

import android.content.Context;

/**
 * The plain scheme for tech type "100".
 */
public class PlainSchemeBuilder extends SchemeBuilder {
    public PlainSchemeBuilder(Context context, String scheme, String hostName, String gameAppId, String appName, int orientation,
                              String iconUrl, String sdk) {
        super(scheme);
        put("hostName", hostName);
        put("gameAppId", gameAppId);
        put("appName", appName);
        // The int is sent as decimal text: 1 becomes orientation=1.
        put("orientation", orientation);
        put("iconUrl", iconUrl);
        put("sdk", sdk);
    }
}
