/*
 * Holds static process-wide settings for the game. Ids and flags are read from string resources
 * through the shared context, and the host app id and platform are resolved once and cached.
 * getPlatform depends on resolveHostAppId, which asks HostPlatform for an installed host and may
 * fall back to other hosts unless single-host support is on. context must be set before the first
 * call, because the resource getters and the first resolution read through it.
 */
package qualevio.host;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import qualevio.host.platform.HostPlatform;
import qualevio.util.AppUtil;

import com.bytedance.stark.location.LocationCacheActivity;
import com.bytedance.starkminiapk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class HostConfig {
    public static Context context;
    public static HostPlatform platform;
    public static String hostAppId;
    public static PackageInfo hostPackageInfo;
    public static PackageInfo qualeVioPackageInfo;
    public static boolean initialized = false;

    public static String getGameAppId() {
        return context.getString(R.string.game_app_id);
    }

    public static String getGameChannel() {
        return context.getString(R.string.game_channel);
    }

    public static String getGameTechType() {
        return context.getString(R.string.game_tech_type);
    }

    public static HostPlatform getPlatform() {
        // Cached after the first call; when resolution gave "NoHost" or any id outside the known
        // list, forHostId returns the fallback platform, and that is what stays cached.
        if (platform == null) {
            platform = HostPlatform.forHostId(resolveHostAppId());
        }
        return platform;
    }

    public static String resolveHostAppId() {
        if (hostAppId == null) {
            // Only the exact text "true" disables fallback; any other value lets
            // selectExistingHostAppId try other installed hosts.
            if (!context.getString(R.string.single_host_support).equals("true")) {
                hostAppId = HostPlatform.selectExistingHostAppId(context, getGameAppId(), getHostId(), getGameTechType(), true);
            } else {
                hostAppId = HostPlatform.selectExistingHostAppId(context, getGameAppId(), getHostId(), getGameTechType(), false);
            }
        }
        return hostAppId;
    }

    public static String readLocationCache() {
        String location = "";
        FileInputStream inputStream = null;
        try {
            File file = new File(context.getCacheDir(), "location_cache.txt");
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                // Lines are joined with no separator, so a value stored over several lines comes
                // back as one string; for example "ab" and "c " become "abc" after the trim below.
                while (true) {
                    String temp = reader.readLine();
                    if (temp == null) {
                        break;
                    }
                    location = location + temp;
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            throw th;
        }
        if (!TextUtils.isEmpty(location)) {
            location = location.trim();
        }
        // No cached location: fall back to the bundled default and cache it
        if (TextUtils.isEmpty(location)) {
            location = context.getString(R.string.location);
            // This runs on every call that finds no usable cache, including after a read failure.
            LocationCacheActivity.saveLocation(context, location);
        }
        return location;
    }

    public static String getQualeVioVersionName() {
        // A failed lookup leaves the field null, so this call returns an empty string and the next
        // call tries again.
        if (qualeVioPackageInfo == null) {
            try {
                qualeVioPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
                AppUtil.e("getQualeVioPackageInfo", e.getMessage());
            }
        }
        return qualeVioPackageInfo != null ? qualeVioPackageInfo.versionName : "";
    }

    public static String getUnionAdId() {
        return context.getString(R.string.union_ad_id);
    }

    public static String getUnionId() {
        return context.getString(R.string.union_id);
    }

    public static String getHostId() {
        return context.getString(R.string.host_id);
    }
}
