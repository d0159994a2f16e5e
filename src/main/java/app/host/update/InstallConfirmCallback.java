package app.host.update;

import app.host.dialog.UpdateDialog;
import app.host.install.ApkInstaller;
import qualevio.util.AppUtil;

import kotlin.jvm.internal.Ref;

import com.bytedance.stark.MainActivity;

import java.io.File;

/**
 * On confirm, records the day, installs the cached APK, logs and finishes the activity.
 */
public final class InstallConfirmCallback implements UpdateDialog.ConfirmCallback {
    public final MainActivity activity;

    public final int day;

    public final Ref.ObjectRef slot;

    public InstallConfirmCallback(MainActivity mainActivity, int i, Ref.ObjectRef hostSlot) {
        this.activity = mainActivity;
        this.day = i;
        this.slot = hostSlot;
    }

    @Override
    public final void onConfirm() {
        AppUtil.prefsEditor.putInt("qualevio_last_day", this.day).apply();
        // The slot's value must be a path string here, or the cast fails.
        ApkInstaller.install(this.activity, new File((String) this.slot.element));
        AppUtil.clearUpdateInfo();
        this.activity.finish();
    }
}
