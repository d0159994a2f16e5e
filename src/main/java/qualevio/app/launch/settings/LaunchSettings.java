/*
 * init builds the single instance from two string resources, and every later getter reads that
 * instance.
 */
package qualevio.app.launch.settings;

import android.content.Context;

import com.bytedance.starkminiapk.R;

/**
 * Launch settings read once from resources. Mode 1 shows the loading screen and keeps
 * MainActivity after the launch, mode 2 starts the host without an explicit component, mode 3
 * keeps MainActivity when it stops.
 */
public class LaunchSettings {
    public static LaunchSettings instance;

    public int launchMode;

    public String loadingIconUrl;

    public static void init(Context context) {
        // init must run before getInstance, which returns null until then; calling init again
        // replaces the instance.
        instance = new LaunchSettings();
        // launch_mode must hold an integer, else parseInt throws NumberFormatException.
        instance.launchMode = Integer.parseInt(context.getString(R.string.launch_mode));
        instance.loadingIconUrl = context.getString(R.string.loading_icon_url);
    }

    public static LaunchSettings getInstance() {
        return instance;
    }

    public int getLaunchMode() {
        return launchMode;
    }

    public String getLoadingIconUrl() {
        return loadingIconUrl;
    }
}
