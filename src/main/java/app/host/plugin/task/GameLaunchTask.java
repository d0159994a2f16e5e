/*
 * Plugin task for the game-launch call. Before the plugin runs, it checks whether this app's
 * ApkUpdateCheckService is among the running services and, if not, resets that service's download
 * state. Both hooks then report completion through the callback.
 */
package app.host.plugin.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import app.host.plugin.PluginActivity;
import qualevio.util.AppUtil;

import com.bytedance.stark.download.ApkUpdateCheckService;

import java.util.List;

public class GameLaunchTask extends PluginTask {
    public GameLaunchTask() {
        super("Common.GameLaunch");
    }

    @Override
    public void beforeOperation(PluginActivity pluginActivity, String params, PluginResultCallback pluginResultCallback) {

        boolean downloading;
        AppUtil.d("GameLaunchTask", "beforePluginOperation: ");
        String name = ApkUpdateCheckService.class.getName();
        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) pluginActivity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        int myUid = Process.myUid();
        downloading = false;
        // Is the download service of this app already running?
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            // Matching the uid as well as the class name keeps a same-named service under another
            // uid from counting.
            if (runningServiceInfo.uid == myUid && runningServiceInfo.service.getClassName().equals(name)) {
                downloading = true;
                break;
            }
        }
        // Download state is reset only when no matching service is running, and a running one
        // leaves it untouched.
        if (!downloading) {
            AppUtil.d("GameLaunchTask", "beforePluginOperation: 没有下载进程");
            ApkUpdateCheckService.resetDownloadState();
        } else {
            AppUtil.d("GameLaunchTask", "beforePluginOperation: 有下载进程");
        }

        // onFinished runs after the check in both branches, so the plugin call proceeds either
        // way.
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }

    @Override
    public void afterOperation(PluginActivity pluginActivity, String params, Intent intent, PluginResultCallback pluginResultCallback) {
        AppUtil.d("GameLaunchTask", "afterPluginOperation: ");
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }
}
