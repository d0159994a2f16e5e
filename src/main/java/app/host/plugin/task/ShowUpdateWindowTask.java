/*
 * Plugin task that, after the plugin call, looks for a cached game APK in the cache directory.
 * When ApkUpdateCheckService.isUpToDate reports that APK as not current, it offers the file
 * through an update dialog. The outcome flows to a DownloadCallback, which may install the file
 * and then reports onFinished. A cached file that is already current is deleted instead.
 */
package app.host.plugin.task;

import android.content.Intent;

import app.host.dialog.UpdateDialog;
import app.host.plugin.PluginActivity;
import qualevio.util.text.ApkNames;

import com.bytedance.stark.download.ApkUpdateCheckService;

import qualevio.host.HostConfig;
import qualevio.util.AppUtil;

import java.io.File;

public class ShowUpdateWindowTask extends PluginTask {
    /**
     * Set in afterOperation and read by DownloadCallback, so it holds the activity of the latest
     * call.
     */
    public PluginActivity activity;

    public interface UpdateCallback {
        void onNoUpdate();

        void onUpdateFile(File file);

        void onUserConfirm();
    }

    public ShowUpdateWindowTask() {
        super("Common.ShowUpdateWindow");
    }

    @Override
    public void beforeOperation(PluginActivity pluginActivity, String params, PluginResultCallback pluginResultCallback) {
        AppUtil.d("ShowUpdateWindowTask", "beforePluginOperation: ");
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }

    @Override
    public void afterOperation(PluginActivity pluginActivity, String params, Intent intent, PluginResultCallback pluginResultCallback) {
        AppUtil.d("ShowUpdateWindowTask", "afterPluginOperation: ");
        this.activity = pluginActivity;
        PluginActivity pluginActivity2 = this.activity;
        DownloadCallback downloadCallback = new DownloadCallback(this, pluginResultCallback);

        String str2;
        // For tech type "100" the id comes from a four-segment package name; for example
        // a.b.cg_x12.d gives x12, and other segment counts give an empty id.
        if ("100".equals(HostConfig.getGameTechType())) {
            String[] split = pluginActivity2.getPackageName().split("\\.");
            int length = split.length;
            str2 = "";
            if (length == 4) {
                str2 = split[2].replace("cg_", str2);
            }
        } else {
            str2 = HostConfig.getGameAppId();
        }
        File file = new File(pluginActivity2.getCacheDir(), ApkNames.buildFileName(str2, ".apk"));

        if (file.exists()) {
            String apkVersion = ApkUpdateCheckService.getApkVersion(pluginActivity2, file.getPath());
            AppUtil.d("ShowUpdateWindowTask", "cacheVer: ".concat(String.valueOf(apkVersion)));
            if (!ApkUpdateCheckService.isUpToDate(apkVersion, HostConfig.getQualeVioVersionName())) {
                UpdateDialog.Builder builder = new UpdateDialog.Builder(pluginActivity2);
                builder.title = "更新提示";
                builder.message = "新版本已经正准备好，是否立即使用?";
                builder.cancelable = true;
                builder.setCancelText("取消");
                builder.positiveText = "确定";
                // Defer goes through RetryCallback to onUserConfirm, and confirm goes through
                // InstallCallback to onUpdateFile with this file.
                builder.setDeferCallback(new RetryCallback(downloadCallback));
                builder.confirmCallback = new InstallCallback(downloadCallback, file);
                builder.build().show();
                // Returning here leaves the report to the dialog's callbacks, so onNoUpdate is not
                // also called.
                return;
            }
            file.delete();
            downloadCallback.onNoUpdate();
            return;
        }
        downloadCallback.onNoUpdate();
    }
}
