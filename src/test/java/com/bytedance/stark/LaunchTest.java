/*
 * Follows the launcher flow from app start through PermissionActivity and MainActivity to the
 * intent that opens the game in a host app. device.presses queues dialog button labels, and
 * device.external collects the intents sent out of the app. The cases cover the launch modes in
 * LaunchSettings, the missing-host dialog and its market fallback, the mock plugin's version and
 * host pickers, and relaunching when MainActivity comes back.
 */
package com.bytedance.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.bytedance.stark.ui.MyImageView;
import com.bytedance.starkminiapk.R;

import device.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import qualevio.app.launch.sdk.log.LogcatSink;
import qualevio.app.launch.settings.LaunchSettings;
import qualevio.host.HostConfig;
import qualevio.host.platform.ToutiaoLitePlatform;
import qualevio.util.AppUtil;

import java.io.File;
import java.util.Arrays;

public class LaunchTest extends AppTestBase {

    @Test
    public void appStartSetsUpTheProcessAndReportsTheLaunch() {
        Application app = device.app();
        // App start must have pointed HostConfig at the base context and set INFO logging to
        // logcat. It must also have bound the qualevio_sp preferences, left launch mode 1, and
        // reported one launch with hostAppId NoHost.
        assertSame(app.getBaseContext(), HostConfig.context);
        assertEquals(Log.INFO, AppUtil.logLevel);
        assertTrue(AppUtil.logSink instanceof LogcatSink);
        assertSame(app.getSharedPreferences("qualevio_sp", Context.MODE_PRIVATE), AppUtil.prefs);
        assertEquals(1, LaunchSettings.getInstance().getLaunchMode());
        assertEquals(1, count("StatsReporter", "launch gameAppId=tt5f1e2d3c4b5a6978 hostAppId=NoHost"));
    }

    @Test
    public void launcherStartsMainActivityOnceOnFocusInModeOneAndAtOnceOtherwise() {
        Application app = device.app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // In mode 1, PermissionActivity starts nothing on setup. The first focus gain starts
        // MainActivity, and later focus changes start nothing more while it finishes.
        ActivityController<PermissionActivity> first = Robolectric.buildActivity(PermissionActivity.class, launch).setup();
        assertNull(nextStarted());
        first.windowFocusChanged(true);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        first.windowFocusChanged(false).windowFocusChanged(true);
        assertNull(nextStarted());
        assertTrue(first.get().isFinishing());

        // Mode 2 starts MainActivity from create alone, without waiting for focus.
        LaunchSettings.getInstance().launchMode = 2;
        Robolectric.buildActivity(PermissionActivity.class, launch).create();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void missingHostOffersTheInstallAndFallsBackWithoutMarket() throws Exception {
        // The presses are used in order: the first answers the install prompt and the second the
        // error dialog that follows. No intent leaves the app, and MainActivity finishes.
        device.presses.addAll(Arrays.asList("前往安装", "确定"));
        device.tap();
        assertEquals("Quale Vio", title(dialog(0)));
        assertEquals("需要安装：抖音短视频", shadowOf(dialog(0)).getMessage());
        assertEquals("糟糕", title(dialog(1)));
        assertTrue(device.external.isEmpty());
        assertTrue(main().isFinishing());
    }

    @Test
    public void missingHostOpensTheMarketPage() throws Exception {
        Device.install("", false, true);
        device.presses.add("前往安装");
        device.tap();
        // Here the market URI for the missing host is sent out, and HostConfig.platform remains
        // null afterwards.
        assertEquals(Uri.parse("market://details?id=com.ss.android.ugc.aweme"), device.external.get(0).getData());
        assertNull(HostConfig.platform);
    }

    @Test
    public void cancellingTheInstallDialogClearsTheHostCachesAndFinishes() throws Exception {
        // Backing out of the install dialog clears the host id and platform and finishes
        // MainActivity.
        device.presses.add("back");
        device.tap();
        assertNull(HostConfig.hostAppId);
        assertNull(HostConfig.platform);
        assertTrue(main().isFinishing());
    }

    @Test
    public void tapLaunchesTheGameInTheConfiguredHostOnceReported() throws Exception {
        Device.install("1128,13", false, false);
        device.tap();
        Intent intent = device.external.get(0);
        // Host 1128 is opened through an explicit component in its package, with a snssdk1128
        // microgame URI carrying versionType current, the game id and the host name.
        assertEquals("com.ss.android.ugc.aweme/.minigame_impl.bdp.view.ShortcutProxyActivity", intent.getComponent().flattenToShortString());
        Uri uri = intent.getData();
        assertEquals("snssdk1128", uri.getScheme());
        assertEquals("microgame", uri.getHost());
        assertEquals("current", uri.getQueryParameter("versionType"));
        assertEquals("tt5f1e2d3c4b5a6978", uri.getQueryParameter("gameAppId"));
        assertEquals("抖音短视频", uri.getQueryParameter("hostName"));
        assertTrue(main().isFinishing());

        // A second tap launches again, yet launch_result is reported only once.
        device.tap();
        assertEquals(2, device.external.size());
        assertEquals(1, count("StatsReporter", "launch_result"));
    }

    @Test
    public void launchTargetGameDefaultsABlankVersionAndChoosesExplicitOrPlainIntent() throws Exception {
        Device.install("1128,35", false, false);
        device.tap();
        MainActivity main = main();

        // A blank version such as " \t" becomes current, and in the default mode the intent names
        // the host package explicitly.
        main.launchTargetGame("snssdk1128", " \t");
        Intent explicit = nextStarted();
        assertEquals("current", explicit.getData().getQueryParameter("versionType"));
        assertEquals("com.ss.android.ugc.aweme", explicit.getComponent().getPackageName());

        // Mode 2 sends a plain intent with no component and keeps the given version.
        main.launchMode = 2;
        main.launchTargetGame("snssdk1128", "preview");
        Intent plain = nextStarted();
        assertEquals("preview", plain.getData().getQueryParameter("versionType"));
        assertNull(plain.getComponent());

        main.launchMode = 1;
        // Even in mode 1, a ToutiaoLitePlatform host gets a plain intent.
        HostConfig.platform = new ToutiaoLitePlatform();
        main.launchTargetGame("snssdk35", "latest");
        assertNull(nextStarted().getComponent());
    }

    @Test
    public void mockPluginPicksTheVersionAndTheHost() throws Exception {
        Device.install("13", true, false);
        // With the mock plugin, the two queued labels answer the version picker and then the host
        // picker. The chosen host yields scheme snssdk143 with versionType latest.
        device.presses.addAll(Arrays.asList("latest", "Toutiao"));
        device.tap();
        assertEquals("选择拉起的版本", title(dialog(0)));
        assertEquals("选择拉起的宿主", title(dialog(1)));
        Uri uri = device.external.get(0).getData();
        assertEquals("snssdk143", uri.getScheme());
        assertEquals("latest", uri.getQueryParameter("versionType"));
    }

    @Test
    public void loadingIconShowsTheConfiguredImage() throws Exception {
        Device.install("1128", false, false);
        device.app();
        // A file URI to the launcher icon is enough for iv_icon to become visible with a drawable.
        LaunchSettings.getInstance().loadingIconUrl = new File("src/main/res/mipmap/ic_launcher.png").toURI().toString();
        device.tap();
        MyImageView icon = main().findViewById(R.id.iv_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void returningToMainActivityLaunchesAgain() throws Exception {
        Device.install("1128", false, false);
        device.tap();
        // Both returning with an activity result and receiving a new intent launch the game again
        // in host 1128.
        main().onActivityResult(1, 0, null);
        assertEquals("snssdk1128", nextStarted().getData().getScheme());
        main().onNewIntent(new Intent());
        assertEquals("snssdk1128", nextStarted().getData().getScheme());
    }

    @Test
    public void modeThreeKeepsMainActivityWhenStopped() {
        device.app();
        // In mode 3, pausing and stopping MainActivity does not finish it.
        LaunchSettings.getInstance().launchMode = 3;
        ActivityController<MainActivity> kept = Robolectric.buildActivity(MainActivity.class).setup();
        kept.pause().stop();
        assertFalse(kept.get().isFinishing());
    }
}
