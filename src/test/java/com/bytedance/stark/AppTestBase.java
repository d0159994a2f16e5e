/*
 * Each test drives the app through its own Device, and the helpers read what the app showed,
 * started and logged. After each test, the static state that outlives the application is cleared
 * so the next test starts fresh.
 */
package com.bytedance.stark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.core.content.FileProvider;

import device.Device;
import device.DevicePackages;
import device.DeviceStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import qualevio.host.HostConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as the device does (device.Device); the process's static state is reset after each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceStorage.class, DevicePackages.class})
@LazyApplication(LazyLoad.ON)
public abstract class AppTestBase {
    public static final String GAME_APK = "tt5f1e2d3c4b5a6978.apk";

    // A new Device per test, since JUnit makes a new instance for each test method.
    protected final Device device = new Device();

    @Before
    public void noUpdateServer() {
        // HTTPS requests made through the JVM's URL classes go to a proxy at local port 1 instead
        // of the network.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
    }

    @After
    public void endProcess() throws Exception {
        // HostConfig keeps the resolved host in static fields that outlive each test's
        // application.
        HostConfig.hostAppId = null;
        HostConfig.platform = null;
        HostConfig.hostPackageInfo = null;
        HostConfig.initialized = false;
        HostConfig.qualeVioPackageInfo = null;
        // FileProvider keeps each authority's roots for the process, and each test has its own data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Puts an APK into the app's cache as the downloaded game update. */
    protected File cacheApk(String source) throws Exception {
        // device.app() starts the application if needed, so an APK can be cached before the first
        // tap; an existing file is replaced.
        File file = new File(device.app().getCacheDir(), GAME_APK);
        Files.copy(new File(source).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    protected MainActivity main() {
        // The last MainActivity started wins; null if none was started.
        MainActivity main = null;
        for (ActivityController<? extends Activity> controller : device.activities) {
            if (controller.get() instanceof MainActivity) {
                main = (MainActivity) controller.get();
            }
        }
        return main;
    }

    protected AlertDialog dialog(int index) {
        // index counts dialogs in the order Device first printed them.
        return (AlertDialog) device.dialogs.get(index);
    }

    protected static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    protected Intent nextStarted() {
        // Takes the next start off the shadow's queue, so Device.step will not see it.
        return shadowOf(device.app()).getNextStartedActivity();
    }

    protected static long count(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(part)).count();
    }
}
