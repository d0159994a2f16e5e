/*
 * Fixed description of host "1967", built by forHostId for that id. Unlike the "snssdk" hosts, its
 * shortcut scheme puts its own prefix before the id.
 */
package qualevio.host.platform;

public class FanqieNovelPlatform extends HostPlatform {
    public FanqieNovelPlatform() {
    }

    @Override
    public String getAppName() {
        return "番茄免费小说";
    }

    @Override
    public String getHostAppId() {
        return "1967";
    }

    @Override
    public String getPackageName() {
        return "com.dragon.read";
    }

    @Override
    public String getShortcutScheme() {
        return "dragon1967";
    }

    @Override
    public String getShortcutActivity() {
        return "com.dragon.read.polaris.shortcut.ShortcutActivity";
    }
}
