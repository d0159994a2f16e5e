package qualevio.app.launch.sdk.scheme;

import android.content.Context;

/**
 * The host scheme, with the version and tracking fields.
 */
public class HostSchemeBuilder extends SchemeBuilder {
    public HostSchemeBuilder(Context context, String scheme, String versionType, String hostName, String gameAppId, String techType,
                             String sdk, String location, String cloudId, String channel, long timeMillis, String sdkVersion) {
        super(scheme);
        // A null field is sent as the text null, not left out.
        put("versionType", versionType);
        put("hostName", hostName);
        put("gameAppId", gameAppId);
        put("techType", techType);
        put("sdk", sdk);
        put("location", location);
        put("cloudId", cloudId);
        put("channel", channel);
        // The long is written in decimal: 1234 becomes timeMillis=1234.
        put("timeMillis", timeMillis);
        put("sdkVersion", sdkVersion);
    }
}
