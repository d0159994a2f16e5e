/*
 * Fixed description of host "35", built by forHostId for that id. It is one of the ids that
 * skipHostIdsByKey blocks as a fallback for the listed game id.
 */
package qualevio.host.platform;

public class ToutiaoLitePlatform extends HostPlatform {
    public ToutiaoLitePlatform() {
    }

    @Override
    public String getAppName() {
        return "\u5934\u6761\u6781\u901f\u7248";
    }

    @Override
    public String getHostAppId() {
        return "35";
    }

    @Override
    public String getPackageName() {
        return "com.ss.android.article.lite";
    }

    @Override
    public String getShortcutScheme() {
        return "snssdk35";
    }

    @Override
    public String getShortcutActivity() {
        return "com.bytedance.common.plugin.appbrand.AppbrandShortcutActivity";
    }
}
