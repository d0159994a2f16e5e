package app.host.plugin.task;

import app.host.install.ApkInstaller;

import java.io.File;

/**
 * Maps update outcomes to a plugin result. All three report completion, and a ready file is
 * installed first.
 */
public class DownloadCallback implements ShowUpdateWindowTask.UpdateCallback {
    public final PluginResultCallback callback;
    public final ShowUpdateWindowTask loader;

    public DownloadCallback(ShowUpdateWindowTask showUpdateWindowTask, PluginResultCallback pluginResultCallback) {
        this.loader = showUpdateWindowTask;
        this.callback = pluginResultCallback;
    }

    @Override
    public void onUpdateFile(File file) {
        // Uses the activity the loader saved in afterOperation, so that must run before any of
        // these callbacks. Install happens before onFinished.
        ApkInstaller.install(this.loader.activity, file);
        PluginResultCallback pluginResultCallback = this.callback;
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(this.loader.activity);
        }
    }

    @Override
    public void onUserConfirm() {
        PluginResultCallback pluginResultCallback = this.callback;
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(this.loader.activity);
        }
    }

    @Override
    public void onNoUpdate() {
        PluginResultCallback pluginResultCallback = this.callback;
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(this.loader.activity);
        }
    }
}
