/*
 * Persists one string per call, overwriting the previous one.
 */
package com.bytedance.stark.location;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the location in cache/location_cache.txt, which HostConfig.readLocationCache reads.
 */
public class LocationCacheActivity {
    public static void saveLocation(Context context, String location) {
        // Each call replaces the file's contents; a write failure is only printed, so the caller
        // is not told.
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "location_cache.txt"))) {
            out.write(location.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
