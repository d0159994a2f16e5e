/*
 * Routes every update outcome to MainActivity.checkUpdateFor with the stored activity, so a file,
 * a user confirmation and no update all continue the same way.
 */
package app.host.update;

import app.host.plugin.task.ShowUpdateWindowTask;

import com.bytedance.stark.MainActivity;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * Download Finish Handler
 */
public final class DownloadFinishHandler implements ShowUpdateWindowTask.UpdateCallback {
    public final MainActivity activity;
    
    public DownloadFinishHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void onUpdateFile(@Nullable File file) {
        MainActivity.checkUpdateFor(this.activity);
    }
    
    @Override
    public void onUserConfirm() {
        MainActivity.checkUpdateFor(this.activity);
    }
    
    @Override
    public void onNoUpdate() {
        MainActivity.checkUpdateFor(this.activity);
    }
}
