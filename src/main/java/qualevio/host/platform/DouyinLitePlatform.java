/*
 * Fixed description of the host with id "2329", built by forHostId for that id. Its shortcut
 * scheme is the id with an "snssdk" prefix, and it is third in the hostIds fallback order.
 */
package qualevio.host.platform;

public class DouyinLitePlatform extends HostPlatform {
    public DouyinLitePlatform() {
    }

    @Override
    public String getAppName() {
        return "\u6296\u97f3\u6781\u901f\u7248";
    }

    @Override
    public String getHostAppId() {
        return "2329";
    }

    @Override
    public String getPackageName() {
        return "com.ss.android.ugc.aweme.lite";
    }

    @Override
    public String getShortcutScheme() {
        return "snssdk2329";
    }

    @Override
    public String getShortcutActivity() {
        return "com.ss.android.ugc.aweme.minigame_impl.bdp.view.ShortcutProxyActivity";
    }
}
