/*
 * Runs the background update check against a local UpdateServer, which the app reaches as an HTTPS
 * proxy, and tests the version comparison the check relies on. checkUpdate() starts the check,
 * takes the service intent that Robolectric recorded, and runs onHandleIntent on the test thread.
 * As a result, each check finishes before the next assertion.
 */
package com.bytedance.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bytedance.stark.download.ApkUpdateCheckService;
import com.bytedance.stark.download.CheckUpdateService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import updateserver.UpdateServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DownloadTest extends AppTestBase {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private void checkUpdate(Application app) {
        CheckUpdateService.startCheck(app);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CheckUpdateService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void serviceKeepsANewerVersionSignedLikeTheAppOnceAndNothingWhenUpToDate() throws Exception {
        // Port 0 lets the proxy take any free port, which is then passed to the app through
        // https.proxyPort.
        ServerSocket server = UpdateServer.start(served.getRoot(), 0);
        try {
            System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
            Application app = device.app();
            File cached = new File(app.getCacheDir(), GAME_APK);
            File current = new File(served.getRoot(), "tt5f1e2d3c4b5a6978-1.0.0.apk");
            // resources.ap_ served as version 1.0.0 is not newer, so nothing is cached.
            Files.copy(new File("target/resources.ap_").toPath(), current.toPath());
            checkUpdate(app);
            assertFalse(cached.exists());

            File newer = new File(served.getRoot(), "tt5f1e2d3c4b5a6978-1.0.1.apk");
            // A newer 1.0.1 that is not the -signed build is still not kept. The -signed build
            // that replaces it below is kept.
            Files.copy(new File("target/update-1.0.1.apk").toPath(), newer.toPath());
            checkUpdate(app);
            assertFalse(cached.exists());

            Files.copy(new File("target/update-1.0.1-signed.apk").toPath(), newer.toPath(), StandardCopyOption.REPLACE_EXISTING);
            checkUpdate(app);
            assertEquals("1.0.1", ApkUpdateCheckService.getApkVersion(app, cached.getPath()));

            // After the cached file is backdated, another check must not rewrite it, so its
            // timestamp stays at 1000.
            assertTrue(cached.setLastModified(1000L));
            checkUpdate(app);
            assertEquals(1000L, cached.lastModified());
        } finally {
            server.close();
        }
    }

    @Test
    public void isUpToDateComparesDottedVersionsPartByPart() {
        // isUpToDate(a, b) is false when a is newer than b. 1.10.0 beats 1.9.0 because the parts
        // compare as numbers, not as text. "1.0" does not count as up to date against "1.0.0",
        // while a blank or null version does.
        assertFalse(ApkUpdateCheckService.isUpToDate("1.0.1", "1.0.0"));
        assertFalse(ApkUpdateCheckService.isUpToDate("1.10.0", "1.9.0"));
        assertTrue(ApkUpdateCheckService.isUpToDate("0.9.9", "1.0.0"));
        assertTrue(ApkUpdateCheckService.isUpToDate("1.0.0", "1.0.0"));
        assertFalse(ApkUpdateCheckService.isUpToDate("1.0", "1.0.0"));
        assertTrue(ApkUpdateCheckService.isUpToDate("", "1.0.0"));
        assertTrue(ApkUpdateCheckService.isUpToDate(null, "1.0.0"));
    }
}
