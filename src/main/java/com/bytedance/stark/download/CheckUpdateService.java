/*
 * A foreground IntentService that runs the update check on a worker thread. startCheck works out
 * the target app id, stores it and the host id under the extra keys ApkUpdateCheckService reads,
 * and starts the service. onHandleIntent then initializes the host through HostInitializer and
 * hands the same intent to ApkUpdateCheckService.handleUpdate.
 */
package com.bytedance.stark.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.annotation.Nullable;

import qualevio.host.HostConfig;
import qualevio.app.launch.plugin.loader.HostInitializer;
import qualevio.host.platform.DouyinFallbackPlatform;
import qualevio.util.AppUtil;

public class CheckUpdateService extends IntentService {

    public CheckUpdateService() {
        super("CheckUpdateService");
    }

    public static void startCheck(Context context) {
        Intent intent = new Intent(context, CheckUpdateService.class);
        String targetAppId;

        // For tech type "100" the id comes from the package name: with exactly four dot-separated
        // parts, the third part minus "cg_" is used, so "a.b.cg_123.d" gives "123"; any other
        // count gives an empty id.
        if ("100".equals(HostConfig.getGameTechType())) {
            String[] pkNameArr = context.getPackageName().split("\\.");
            targetAppId= pkNameArr.length == 4 ?
                    pkNameArr[2].replace("cg_", "") :
                    "";

        } else {
            targetAppId = HostConfig.getGameAppId();
        }

        intent.putExtra("com.bytedance.stark.download.extra.app_id", targetAppId);
        intent.putExtra("com.bytedance.stark.download.extra.host_id", HostConfig.resolveHostAppId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppUtil.d("CheckUpdateService", "New Service Api");
            // A service started this way must call startForeground soon after starting, which
            // onCreate does on the same API levels.
            context.startForegroundService(intent);
        } else {
            AppUtil.d("CheckUpdateService", "Old Service Api");
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.d("CheckUpdateService", "onCreate: ");
        //必须设置通知否则8.0以上没有办法启动该Service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(HostConfig.getGameChannel(), HostConfig.getGameChannel(), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, HostConfig.getGameChannel()).build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        String appId = HostConfig.getGameAppId();
        String hostAppId = HostConfig.resolveHostAppId();
        String gameZone = HostConfig.readLocationCache();
        String techType = HostConfig.getGameTechType();
        // isGame is false only when the platform is an instance of the fallback platform class.
        boolean isGame = !(HostConfig.getPlatform() instanceof DouyinFallbackPlatform);
        // Load the host package info once and cache it
        if (HostConfig.hostPackageInfo == null && !HostConfig.initialized) {
            // The flag is set before the lookup, so a failed lookup is not retried and an empty
            // version name is passed on.
            HostConfig.initialized = true;
            try {
                HostConfig.hostPackageInfo = HostConfig.context.getPackageManager()
                        .getPackageInfo(HostConfig.getPlatform().getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PackageInfo hostPackageInfo = HostConfig.hostPackageInfo;
        HostInitializer.initHost(appId, hostAppId, "qualevio",
                gameZone, techType, isGame,
                hostPackageInfo != null ? hostPackageInfo.versionName : "",
                HostConfig.getQualeVioVersionName());
        // The intent from startCheck carries the app_id and host_id extras, and the blocking
        // network work runs on this worker thread.
        ApkUpdateCheckService.handleUpdate(CheckUpdateService.this, intent);
    }
}
