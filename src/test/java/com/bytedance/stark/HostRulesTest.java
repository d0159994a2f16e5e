/*
 * Checks two host rules: which installed host app id HostPlatform picks for a game, and how
 * HostConfig reads the location from a cache file or seeds that file with the default.
 */
package com.bytedance.stark;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import device.Device;

import org.junit.Test;

import qualevio.host.HostConfig;
import qualevio.host.platform.HostPlatform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class HostRulesTest extends AppTestBase {

    @Test
    public void selectExistingHostAppIdFallsBackInOrderUnlessSkippedOrSingle() {
        // With hosts 35 and 13 installed, a preferred 35 is kept. A missing 1128 falls back to 13,
        // gives NoHost when the last argument is false, stays 1128 when the fourth argument is
        // "100", and falls back to 35 once 13 is skipped for key g.
        Device.install("35,13", false, false);
        Application app = device.app();
        assertEquals("35", HostPlatform.selectExistingHostAppId(app, "g", "35", "1", true));
        assertEquals("13", HostPlatform.selectExistingHostAppId(app, "g", "1128", "1", true));
        assertEquals("NoHost", HostPlatform.selectExistingHostAppId(app, "g", "1128", "1", false));
        assertEquals("1128", HostPlatform.selectExistingHostAppId(app, "g", "1128", "100", true));
        HostPlatform.skipHostIdsByKey.put("g", new String[]{"13"});
        try {
            assertEquals("35", HostPlatform.selectExistingHostAppId(app, "g", "1128", "1", true));
        } finally {
            // skipHostIdsByKey is static, so the entry is removed in finally to keep it out of
            // later tests.
            HostPlatform.skipHostIdsByKey.remove("g");
        }
    }

    @Test
    public void locationComesFromTheCacheFileOrTheDefaultIsSavedThere() throws Exception {
        File file = new File(device.app().getCacheDir(), "location_cache.txt");
        // With no cache file, the default CN is both returned and written to the file.
        file.delete();
        assertEquals("CN", HostConfig.readLocationCache());
        assertEquals("CN", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Whitespace, including the newline in the middle, is stripped, so " US\n-West \n" reads
        // as US-West.
        Files.write(file.toPath(), " US\n-West \n".getBytes(StandardCharsets.UTF_8));
        assertEquals("US-West", HostConfig.readLocationCache());
    }
}
