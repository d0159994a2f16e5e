/*
 * Dialog confirm handler that hands the APK file given at construction to an UpdateCallback's
 * onUpdateFile.
 */
package app.host.plugin.task;

import app.host.dialog.UpdateDialog;

import java.io.File;

/**
 * Confirm whether to install
 */
public final class InstallCallback implements UpdateDialog.ConfirmCallback {
    public final ShowUpdateWindowTask.UpdateCallback callback;

    public final File apkFile;

    public InstallCallback(ShowUpdateWindowTask.UpdateCallback callback, File file) {
        this.callback = callback;
        this.apkFile = file;
    }

    @Override
    public void onConfirm() {
        // The callback is called without a null check, so it must be set.
        this.callback.onUpdateFile(this.apkFile);
    }
}
