/*
 * Plugin task that, after the plugin call, answers whether a newer game APK is cached by writing
 * {"needUpdate":true|false} as qualevio_result on the result Intent, then reports onFinished. The
 * static helpers locate the cached APK and compare its version with the host's version name, and
 * they work with any Context.
 */
package app.host.plugin.task;

import android.content.Context;
import android.content.Intent;

import app.host.plugin.PluginActivity;

import com.bytedance.stark.download.ApkUpdateCheckService;

import qualevio.host.HostConfig;
import qualevio.util.text.ApkNames;
import qualevio.util.AppUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckTask extends PluginTask {
    /**
     * Overwritten on each afterOperation call.
     */
    public PluginActivity activity;

    public VersionCheckTask() {
        super("Common.VersionCheck");
    }

    @Override
    public void beforeOperation(PluginActivity pluginActivity, String params, PluginResultCallback pluginResultCallback) {
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }

    @Override
    public void afterOperation(PluginActivity pluginActivity, String params, Intent intent, PluginResultCallback pluginResultCallback) {
        AppUtil.d("VersionCheckTask", "afterPluginOperation: ");
        this.activity = pluginActivity;
        JSONObject jSONObject = new JSONObject();
        // Null only when afterOperation got a null activity; the answer is then false.
        if (this.activity == null) {
            AppUtil.d("VersionCheckTask", "afterPluginOperation: data error");
            try {
                jSONObject.put("needUpdate", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jSONObject.put("needUpdate", hasCachedUpdate(this.activity));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        // The intent must be non-null here, because putExtra is called on it directly.
        intent.putExtra("qualevio_result", jSONObject.toString());
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }

    /**
     * The cached APK, named by the same id rule as the download: for tech type "100", the third
     * package segment without "cg_" (only with exactly four segments), else gameAppId.
     */
    public static File cachedApkFile(Context context) {
        String appId = HostConfig.getGameAppId();
        if ("100".equals(HostConfig.getGameTechType())) {
            String[] split = context.getPackageName().split("\\.");
            // With package a.b.cg_x12.d the id is x12; with any segment count other than four it
            // is empty.
            appId = split.length == 4 ? split[2].replace("cg_", "") : "";
        }
        return new File(context.getCacheDir(), ApkNames.buildFileName(appId, ".apk"));
    }

    public static boolean hasCachedUpdate(Context context) {
        File file = cachedApkFile(context);
        if (file.exists()) {
            String apkVersion = ApkUpdateCheckService.getApkVersion(context, file.getPath());
            AppUtil.d("VersionCheckTask", "cacheVer: ".concat(String.valueOf(apkVersion)));
            // Unlike the update window flow, this keeps a current cached file rather than deleting
            // it; a missing file gives false.
            return !ApkUpdateCheckService.isUpToDate(apkVersion, HostConfig.getQualeVioVersionName());
        }
        return false;
    }
}
