/*
 * Maps the update dialog's defer action to the UpdateCallback's onUserConfirm; the callback must
 * be non-null.
 */
package app.host.plugin.task;

import app.host.dialog.UpdateDialog;

/**
 * Provides Update Dialog Callback
 */
public final class RetryCallback implements UpdateDialog.DeferCallback {
    public final ShowUpdateWindowTask.UpdateCallback callback;
    
    public RetryCallback(ShowUpdateWindowTask.UpdateCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void onDeferred() {
        this.callback.onUserConfirm();
    }
}
