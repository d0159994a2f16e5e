// Stand-in for the analytics SDK's initializer (an outside service, not rebuilt here): it keeps the
// configuration and logs it on init; nothing is sent anywhere.
package qualevio.app.launch.sdk.analytics.core;

import qualevio.util.AppUtil;

public class SdkInitializer {
    private static final SdkInitializer INSTANCE = new SdkInitializer();

    public final Params params = new Params();

    public boolean enabled;

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public void init() {
        if (enabled) {
            AppUtil.i("SdkInitializer", "init: aid=" + params.aid + " version=" + params.version + " channel=" + params.channel);
        }
    }

    public static class Params {
        public int aid;
        public String version;
        public String channel;

        public void configure(int aid, String version, String channel) {
            this.aid = aid;
            this.version = version;
            this.channel = channel;
        }
    }
}
