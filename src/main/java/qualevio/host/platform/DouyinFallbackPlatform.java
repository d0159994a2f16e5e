/*
 * Describes the host used when forHostId meets an unknown id. It has the same package, scheme and
 * shortcut activity as DouyinPlatform, but host id "999999", which hostIds does not list.
 */
package qualevio.host.platform;

public class DouyinFallbackPlatform extends HostPlatform {
    public DouyinFallbackPlatform() {
    }

    @Override
    public String getAppName() {
        return "\u6296\u97f3\u77ed\u89c6\u9891";
    }

    @Override
    public String getHostAppId() {
        return "999999";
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
