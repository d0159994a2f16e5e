/*
 * Fixed description of host "1112", built by forHostId for that id. It is the last entry in
 * hostIds, so fallback tries it only after every other host.
 */
package qualevio.host.platform;

public class DouyinLivePlatform extends HostPlatform {
    public DouyinLivePlatform() {
    }

    @Override
    public String getAppName() {
        return "\u6296\u97f3\u706b\u5c71\u7248";
    }

    @Override
    public String getHostAppId() {
        return "1112";
    }

    @Override
    public String getPackageName() {
        return "com.ss.android.ugc.live";
    }

    @Override
    public String getShortcutScheme() {
        return "snssdk1112";
    }

    @Override
    public String getShortcutActivity() {
        return "com.ss.android.ugc.live.shortcut.AppbrandShortcutActivity";
    }
}
