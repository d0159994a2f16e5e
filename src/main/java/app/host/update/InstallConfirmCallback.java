package app.host.update;

import android.support.v4.media.MediaDescriptionCompatApi21$Builder;

import app.host.dialog.UpdateDialog;
import app.host.install.ApkInstaller;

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
        MediaDescriptionCompatApi21$Builder.w.putInt("qualevio_last_day", this.day).apply();
        // The slot's value must be a path string here, or the cast fails.
        ApkInstaller.install(this.activity, new File((String) this.slot.element));
        MediaDescriptionCompatApi21$Builder.a();
        this.activity.finish();
    }
}
