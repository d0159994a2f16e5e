/*
 * Runnable that decides whether a cached game APK is a pending update. A newer cached file's path
 * is kept in qualevio_update_info, a current one is deleted, and a missing one only clears the
 * saved info.
 */
package app.host.update;

import android.app.Activity;

import qualevio.util.text.ApkNames;

import com.bytedance.stark.MainActivity;
import com.bytedance.stark.download.ApkUpdateCheckService;

import qualevio.host.HostConfig;
import qualevio.util.AppUtil;

import java.io.File;

public final class UpdateCheckTask implements Runnable {
    public final MainActivity activity;

    public UpdateCheckTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        String str;
        Activity activity = this.activity;
        // Same id rule as the plugin tasks: for tech type "100", a.b.cg_x12.d gives x12, and other
        // segment counts give an empty id.
        if ("100".equals(HostConfig.getGameTechType())) {
            String[] split = activity.getPackageName().split("\\.");
            int length = split.length;
            str = "";
            if (length == 4) {
                str = split[2].replace("cg_", str);
            }
        } else {
            str = HostConfig.getGameAppId();
        }
        File file = new File(activity.getCacheDir(), ApkNames.buildFileName(str, ".apk"));
        if (file.exists()) {
            String apkVersion = ApkUpdateCheckService.getApkVersion(activity, file.getPath());
            AppUtil.d("ShowUpdateWindowTask", "cacheVer: ".concat(String.valueOf(apkVersion)));
            // When isUpToDate reports false, the file is kept and its path saved under
            // qualevio_update_info. Otherwise the cached file is deleted.
            if (!ApkUpdateCheckService.isUpToDate(apkVersion, HostConfig.getQualeVioVersionName())) {
                AppUtil.prefsEditor.putString("qualevio_update_info", file.getAbsolutePath()).apply();
                return;
            }
            // The info is cleared before deleting, so no saved path points at the removed file.
            AppUtil.clearUpdateInfo();
            file.delete();
            return;
        }
        AppUtil.clearUpdateInfo();
    }
}
