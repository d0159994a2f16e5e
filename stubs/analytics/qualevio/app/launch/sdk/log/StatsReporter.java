// Stand-in for the analytics SDK's event reporter (an outside service, not rebuilt here): each
// event becomes one info line in the app's log; nothing is sent anywhere.
package qualevio.app.launch.sdk.log;

import qualevio.util.AppUtil;

public class StatsReporter {
    public static void report(String gameAppId, String hostAppId, String hostName, String sdk, String location, String techType, long startTime) {
        AppUtil.i("StatsReporter", "launch gameAppId=" + gameAppId + " hostAppId=" + hostAppId + " hostName=" + hostName
                + " sdk=" + sdk + " location=" + location + " techType=" + techType + " duration=" + (System.currentTimeMillis() - startTime));
    }

    public static void reportResult(String version, String gameAppId, String hostAppId, String hostName, String sdk, String location,
                                    String techType, String result, long startTime) {
        AppUtil.i("StatsReporter", "launch_result version=" + version + " gameAppId=" + gameAppId + " hostAppId=" + hostAppId
                + " hostName=" + hostName + " sdk=" + sdk + " location=" + location + " techType=" + techType + " result=" + result
                + " duration=" + (System.currentTimeMillis() - startTime));
    }
}
