/*
 * Fixed description of host "13", built by forHostId for that id. Its shortcut scheme number, 143,
 * differs from the host id, so neither can be derived from the other.
 */
package qualevio.host.platform;

public class ToutiaoPlatform extends HostPlatform {
    public ToutiaoPlatform() {
    }

    @Override
    public String getAppName() {
        return "\u4eca\u65e5\u5934\u6761";
    }

    @Override
    public String getHostAppId() {
        return "13";
    }

    @Override
    public String getPackageName() {
        return "com.ss.android.article.news";
    }

    @Override
    public String getShortcutScheme() {
        return "snssdk143";
    }

    @Override
    public String getShortcutActivity() {
        return "com.bytedance.common.plugin.appbrand.AppbrandShortcutActivity";
    }
}
