/*
 * Carries a result's request code, result code and data so that, when a task's after-step
 * completes, onFinished hands them to V2EventDispatcher.finishWithResult, which sets result 1001
 * and finishes the activity.
 */
package qualevio.event;

import android.content.Intent;

import app.host.plugin.PluginActivity;
import app.host.plugin.task.PluginResultCallback;

public final class ActivityResultCallback implements PluginResultCallback {
    public final Intent data;
    public final int requestCode;
    public final int resultCode;

    public ActivityResultCallback(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public void onFinished(PluginActivity activity) {
        V2EventDispatcher.finishWithResult(activity, this.requestCode, this.resultCode, this.data);
    }
}
