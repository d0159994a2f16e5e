/*
 * Describes each supported host app by its id, package, name and shortcut target, and picks which
 * host to use. forHostId maps a host id string to a subclass instance, with a fallback for unknown
 * ids. selectExistingHostAppId asks the package manager whether the configured host is installed.
 * When allowed, it then walks hostIds in order looking for another installed host, skipping the
 * ids that skipHostIdsByKey lists for the game.
 */
package qualevio.host.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import qualevio.util.text.ApkNames;
import qualevio.util.AppUtil;

import java.util.HashMap;

public abstract class HostPlatform {
    /**
     * Fallback search order: the first installed entry wins, so earlier ids take priority.
     */
    public static String[] hostIds = new String[] {"1128", "13", "2329", "35", "1967", "1112"};
    // Host ids that a given game app id must not fall back to
    public static HashMap<String, String[]> skipHostIdsByKey = new HashMap<String, String[]>();

    public HostPlatform() {
    }

    public abstract String getAppName();

    public abstract String getHostAppId();

    public abstract String getPackageName();

    public abstract String getShortcutScheme();

    public abstract String getShortcutActivity();

    public static HostPlatform forHostId(String hostAppId) {
        // The mapping has two steps: the id string picks an index, then the index picks the
        // subclass. An id that matches no case, such as "NoHost" or "999999", keeps -1 and reaches
        // the default; for example "2329" gives index 1 and a new DouyinLitePlatform.
        byte platformIndex = -1;
        switch (hostAppId) {
            case "13":
                platformIndex = 2;
                break;
            case "35":
                platformIndex = 3;
                break;
            case "1112":
                platformIndex = 5;
                break;
            case "1128":
                platformIndex = 0;
                break;
            case "1967":
                platformIndex = 4;
                break;
            case "2329":
                platformIndex = 1;
                break;
        }

        switch (platformIndex) {
            case 0:
                return new DouyinPlatform();
            case 1:
                return new DouyinLitePlatform();
            case 2:
                return new ToutiaoPlatform();
            case 3:
                return new ToutiaoLitePlatform();
            case 4:
                return new FanqieNovelPlatform();
            case 5:
                return new DouyinLivePlatform();
            default:
                return new DouyinFallbackPlatform();
        }
    }

    public static String selectExistingHostAppId(Context context, String gameAppId, String configHostAppId, String techType, boolean allowFallback) {
        String[] candidateHostIds = hostIds;
        String resultHostAppId = configHostAppId;
        AppUtil.d("IHostPlatform", "getExistHostAppId: " + configHostAppId);
        HostPlatform hostPlatform = forHostId(configHostAppId);
        // An installed configured host wins outright, and its id is returned unchanged.
        if (!isPackageInstalled(hostPlatform.getPackageName(), context)) {
            if (allowFallback) {
                // With tech type "100" the configured id is kept even though its package is
                // missing.
                if ("100".equals(techType)) {
                    return configHostAppId;
                }
                if (candidateHostIds != null) {
                    for (int i = 0; i < candidateHostIds.length; ++i) {
                        if (!candidateHostIds.equals(configHostAppId)) {
                            boolean hasSkipHostId = false;
                            String currentHostId = candidateHostIds[i];
                            // For example, a game mapped to {"13", "35"} never falls back to those
                            // ids, so the walk checks "1128", "2329", "1967" and "1112" in that
                            // order.
                            if (skipHostIdsByKey.containsKey(gameAppId)) {
                                String[] skipHostIds = skipHostIdsByKey.get(gameAppId);

                                for (int j = 0; j < skipHostIds.length; ++j) {
                                    if (skipHostIds[j].equals(currentHostId)) {
                                        hasSkipHostId = true;
                                        break;
                                    }
                                }
                            }

                            if (!hasSkipHostId) {
                                HostPlatform candidatePlatform = forHostId(candidateHostIds[i]);
                                AppUtil.d("IHostPlatform", ApkNames.startLabel("getExistHostAppId: ").append(candidatePlatform.getPackageName()).toString());
                                if (isPackageInstalled(candidatePlatform.getPackageName(), context)) {
                                    AppUtil.d("IHostPlatform", ApkNames.startLabel("candidate: ").append(candidatePlatform.getHostAppId()).toString());
                                    resultHostAppId = candidatePlatform.getHostAppId();
                                    return resultHostAppId;
                                }
                            }
                        }
                    }
                }
            }

            // Reached when fallback is off or no candidate is installed; callers get the literal
            // "NoHost", which forHostId maps to the fallback platform.
            resultHostAppId = "NoHost";
        }

        return resultHostAppId;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageInfo pi = null;

        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A missing package raises NameNotFoundException, which is printed and reported as false.
        return pi != null;
    }

    static {
        // A game app id without an entry here may fall back to any id in hostIds.
        skipHostIdsByKey.put("YOUR_GAME_APP_ID", new String[]{"13", "35"});
    }
}
