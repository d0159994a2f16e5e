/*
 * Does process-wide setup in attachBaseContext before any activity runs: it records the start
 * time, stores the context in HostConfig, sets logging to INFO, opens the qualevio_sp preferences
 * and initializes LaunchSettings. onCreate reports startup stats with that time. MainActivity
 * later reads the time through getStartTime and clears it with setStartTime(0).
 */
package com.bytedance.stark;

import android.app.Application;
import android.content.Context;
import android.os.Trace;
import android.util.Log;

import qualevio.host.HostConfig;
import qualevio.app.launch.sdk.log.LogcatSink;
import qualevio.app.launch.sdk.log.StatsReporter;
import qualevio.app.launch.settings.LaunchSettings;
import qualevio.util.AppUtil;

public class QualeVioApplication extends Application {

    public long startTime = 0L;

    public long getStartTime(){
        return startTime;
    }

    @Override
    public void attachBaseContext(Context base) {
        Trace.beginSection("QualeVioApplication.attachBaseContext");
        super.attachBaseContext(base);
        startTime = System.currentTimeMillis();
        // HostConfig.context is set before LaunchSettings.init and before onCreate calls the
        // HostConfig getters.
        HostConfig.context = base;

        AppUtil.debug = false;

        if (AppUtil.debug) {
            AppUtil.logLevel = Log.VERBOSE;
        } else {
            AppUtil.logLevel = Log.INFO;
        }
        AppUtil.logSink = new LogcatSink();

        Trace.beginSection("MiraInitiator.InitInAttachBaseContext");
        Trace.endSection();
        // MainActivity.checkForUpdate reads qualevio_last_day and qualevio_update_info from these
        // prefs.
        AppUtil.prefs = base.getSharedPreferences("qualevio_sp", Context.MODE_PRIVATE);
        AppUtil.prefsEditor = AppUtil.prefs.edit();

        Trace.beginSection("SettingsUtils.init");
        LaunchSettings.init(this);
        Trace.endSection();

        Trace.endSection();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StatsReporter.report(HostConfig.getGameAppId(), HostConfig.resolveHostAppId(), AppUtil.getHostName(HostConfig.resolveHostAppId()), "qualevio", HostConfig.readLocationCache(), HostConfig.getGameTechType(), startTime);
    }

    public void setStartTime(long time){
        startTime = time;
    }
}
