/*
 * Covers the prompt about a cached update that appears on tap before the game launches. Accepting
 * installs the APK through the app's FileProvider, while declining records the APK and launches
 * the game. A cached APK that is not newer is removed without a dialog.
 */
package com.bytedance.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import qualevio.util.AppUtil;

import device.Device;

import org.junit.Test;

import java.io.File;
import java.util.Calendar;

public class UpdateTest extends AppTestBase {

    @Test
    public void cachedNewerApkIsOfferedAndInstalledThroughTheFileProvider() throws Exception {
        Device.install("1128", false, false);
        File apk = cacheApk("target/update-1.0.1.apk");
        device.presses.add("确定");
        device.tap();
        assertEquals("更新提示", title(dialog(0)));
        Intent install = device.external.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.bytedance.starkminiapk.TTFileProvider/cache/" + apk.getName(), install.getData().toString());
        assertTrue(main().isFinishing());
        // Accepting stores today's day of month under qualevio_last_day and leaves no
        // qualevio_update_info behind.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), AppUtil.prefs.getInt("qualevio_last_day", -1));
        assertNull(AppUtil.prefs.getString("qualevio_update_info", null));
    }

    @Test
    public void deferredUpdateLaunchesTheGameAndIsNotOfferedAgainThatDay() throws Exception {
        Device.install("1128", false, false);
        File apk = cacheApk("target/update-1.0.1.apk");
        device.presses.add("取消");
        device.tap();
        // Declining saves the APK path under qualevio_update_info and still launches the game in
        // host 1128.
        assertEquals(apk.getAbsolutePath(), AppUtil.prefs.getString("qualevio_update_info", null));
        assertEquals("snssdk1128", device.external.get(0).getData().getScheme());

        // A second tap on the same day shows no new dialog and launches straight away.
        device.tap();
        assertEquals(1, device.dialogs.size());
        assertEquals("snssdk1128", device.external.get(1).getData().getScheme());
    }

    @Test
    public void cachedApkThatIsNotNewerIsDeleted() throws Exception {
        Device.install("1128", false, false);
        // resources.ap_ is used as a cached APK that is not newer, so it is deleted and no dialog
        // appears.
        File apk = cacheApk("target/resources.ap_");
        device.tap();
        assertFalse(apk.exists());
        assertTrue(device.dialogs.isEmpty());
        assertEquals("snssdk1128", device.external.get(0).getData().getScheme());
    }
}
