/*
 * Adapts the three update outcomes of ShowUpdateWindowTask to one PluginResultCallback. Every
 * outcome reports onFinished with the task's saved activity, and the file outcome first installs
 * the APK. A null callback only suppresses the report, not the install.
 */
package app.host.plugin.task;

import app.host.install.ApkInstaller;

import java.io.File;

public class DownloadCallback implements ShowUpdateWindowTask.UpdateCallback {
    /**
     * May be null, so each method checks it before reporting.
     */
    public final PluginResultCallback callback;
    public final ShowUpdateWindowTask task;

    public DownloadCallback(ShowUpdateWindowTask showUpdateWindowTask, PluginResultCallback pluginResultCallback) {
        this.task = showUpdateWindowTask;
        this.callback = pluginResultCallback;
    }

    @Override
    public void onUpdateFile(File file) {
        // Uses the activity the task saved in afterOperation, so that must run before any of
        // these callbacks. Install happens before onFinished.
        ApkInstaller.install(this.task.activity, file);
        PluginResultCallback pluginResultCallback = this.callback;
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(this.task.activity);
        }
    }

    @Override
    public void onUserConfirm() {
        PluginResultCallback pluginResultCallback = this.callback;
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(this.task.activity);
        }
    }

    @Override
    public void onNoUpdate() {
        PluginResultCallback pluginResultCallback = this.callback;
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(this.task.activity);
        }
    }
}
