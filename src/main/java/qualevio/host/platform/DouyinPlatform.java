/*
 * Fixed description of host "1128", built by forHostId for that id. As the first entry in hostIds,
 * it is the first host tried when fallback searches for an installed one.
 */
package qualevio.host.platform;

public class DouyinPlatform extends HostPlatform {
    public DouyinPlatform() {
    }

    @Override
    public String getAppName() {
        return "\u6296\u97f3\u77ed\u89c6\u9891";
    }

    @Override
    public String getHostAppId() {
        return "1128";
    }

    @Override
    public String getPackageName() {
        return "com.ss.android.ugc.aweme";
    }

    @Override
    public String getShortcutScheme() {
        return "snssdk1128";
    }

    @Override
    public String getShortcutActivity() {
        return "com.ss.android.ugc.aweme.minigame_impl.bdp.view.ShortcutProxyActivity";
    }
}
