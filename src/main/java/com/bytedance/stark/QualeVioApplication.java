package com.bytedance.stark;

import android.app.Application;
import android.content.Context;
import android.os.Trace;
import android.support.v4.media.MediaDescriptionCompatApi21$Builder;
import android.util.Log;

import qualevio.host.HostConfig;
import qualevio.app.launch.sdk.log.LogcatSink;
import qualevio.app.launch.sdk.log.StatsReporter;
import qualevio.app.launch.settings.LaunchSettings;

public class QualeVioApplication extends Application {

    public long startTime = 0L;

    public long getStartTime(){
        return startTime;
    }

    @Override
    public void attachBaseContext(Context base) {
        Trace.beginSection("QualeVioApplication.attachBaseContext");
        super.attachBaseContext(base);
        // The time is taken at the earliest application hook. onCreate reports it, and the first
        // game launch reports it again.
        startTime = System.currentTimeMillis();
        // The context is set before LaunchSettings.init and the report in onCreate, both of which
        // read host configuration.
        HostConfig.context = base;

        MediaDescriptionCompatApi21$Builder.u = false;

        if (MediaDescriptionCompatApi21$Builder.u) {
            MediaDescriptionCompatApi21$Builder.s = Log.VERBOSE;
        } else {
            MediaDescriptionCompatApi21$Builder.s = Log.INFO;
        }
        MediaDescriptionCompatApi21$Builder.t = new LogcatSink();

        QualeVioApplication appCtx = this;
        Trace.beginSection("MiraInitiator.InitInAttachBaseContext");
        Trace.endSection();
        // Preferences are opened here so they exist before any activity reads them, for example in
        // checkForUpdate.
        MediaDescriptionCompatApi21$Builder.v = base.getSharedPreferences("qualevio_sp", Context.MODE_PRIVATE);
        MediaDescriptionCompatApi21$Builder.w = MediaDescriptionCompatApi21$Builder.v.edit();

        Trace.beginSection("SettingsUtils.init");
        LaunchSettings.init(appCtx);
        Trace.endSection();

        Trace.endSection();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StatsReporter.report(HostConfig.getGameAppId(), HostConfig.resolveHostAppId(), MediaDescriptionCompatApi21$Builder.b(HostConfig.resolveHostAppId()), "qualevio", HostConfig.readLocationCache(), HostConfig.getGameTechType(), startTime);
    }

    /**
     * Setting 0 turns off the launch report, which only fires when the start time is above 0.
     */
    public void setStartTime(long time){
        startTime = time;
    }
}
