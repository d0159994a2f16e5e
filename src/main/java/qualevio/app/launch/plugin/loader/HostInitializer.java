/*
 * init resolves the host through HostConfig and logs it. initWithHandler runs init and then
 * reports whether a cached update exists, and initHost only logs the launch parameters it is
 * given.
 */
package qualevio.app.launch.plugin.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.host.plugin.task.ShowUpdateWindowTask;
import app.host.plugin.task.VersionCheckTask;

import qualevio.host.HostConfig;
import qualevio.host.platform.HostPlatform;
import qualevio.util.AppUtil;

/**
 * Resolves the host for this launch and reports the cached update state.
 */
public final class HostInitializer {
    public static void init(Context context) {
        String hostAppId = HostConfig.resolveHostAppId();
        HostPlatform platform = HostConfig.getPlatform();
        AppUtil.d("HostInitializer", "init: host " + hostAppId + " " + platform.getPackageName());
    }

    /**
     * Runs init, then reports to the handler on the main thread: onUpdateFile when a newer APK is
     * cached, else onNoUpdate.
     */
    public static void initWithHandler(Context context, ShowUpdateWindowTask.UpdateCallback handler) {
        init(context);
        // The cache check runs when the posted task runs on the main looper, not at call time.
        // Even a call made on the main thread gets its callback only after the current main-thread
        // message ends.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (VersionCheckTask.hasCachedUpdate(context)) {
                handler.onUpdateFile(VersionCheckTask.cachedApkFile(context));
            } else {
                handler.onNoUpdate();
            }
        });
    }

    public static void initHost(String appId, String hostAppId, String sdk, String zone, String techType, boolean isGame,
                                String hostVersion, String sdkVersion) {
        // Only logs, at info level.
        AppUtil.i("HostInitializer", "initHost: appId=" + appId + " hostAppId=" + hostAppId + " sdk=" + sdk
                + " zone=" + zone + " techType=" + techType + " isGame=" + isGame + " hostVersion=" + hostVersion + " sdkVersion=" + sdkVersion);
    }
}
