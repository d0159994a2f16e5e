package app.host.update;

import android.support.v4.media.MediaDescriptionCompatApi21$Builder;

import app.host.dialog.UpdateDialog;

import com.bytedance.stark.MainActivity;

/**
 * Deferring saves the day under qualevio_last_day before moving on to choosing the launch version.
 */
public final class RetryLaterCallback implements UpdateDialog.DeferCallback {
    public final MainActivity activity;

    public final int day;

    public RetryLaterCallback(MainActivity mainActivity, int i) {
        this.activity = mainActivity;
        this.day = i;
    }

    @Override
    public final void onDeferred() {
        MediaDescriptionCompatApi21$Builder.w.putInt("qualevio_last_day", this.day).apply();
        MainActivity.chooseLaunchVersionFor(this.activity);
    }
}
