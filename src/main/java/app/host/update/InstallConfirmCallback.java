/*
 * Confirm handler for an update dialog that records the day, installs the APK at the stored path,
 * clears the saved update info and finishes the activity.
 */
package app.host.update;

import app.host.dialog.UpdateDialog;
import app.host.install.ApkInstaller;
import qualevio.util.AppUtil;

import kotlin.jvm.internal.Ref;

import com.bytedance.stark.MainActivity;

import java.io.File;

public final class InstallConfirmCallback implements UpdateDialog.ConfirmCallback {
    public final MainActivity activity;

    public final int day;

    public final Ref.ObjectRef apkPath;

    public InstallConfirmCallback(MainActivity mainActivity, int day, Ref.ObjectRef apkPath) {
        this.activity = mainActivity;
        this.day = day;
        this.apkPath = apkPath;
    }

    @Override
    public final void onConfirm() {
        // RetryLaterCallback writes the same qualevio_last_day key when deferring, so either
        // choice records the day.
        AppUtil.prefsEditor.putInt("qualevio_last_day", this.day).apply();
        // The value must be a path string here, or the cast fails.
        ApkInstaller.install(this.activity, new File((String) this.apkPath.element));
        AppUtil.clearUpdateInfo();
        this.activity.finish();
    }
}
