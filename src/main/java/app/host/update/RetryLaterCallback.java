package app.host.update;

import app.host.dialog.UpdateDialog;
import qualevio.util.AppUtil;

import com.bytedance.stark.MainActivity;

/**
 * Deferring saves the day under qualevio_last_day before moving on to choosing the launch version.
 */
public final class RetryLaterCallback implements UpdateDialog.DeferCallback {
    public final MainActivity activity;

    public final int day;

    public RetryLaterCallback(MainActivity mainActivity, int day) {
        this.activity = mainActivity;
        this.day = day;
    }

    @Override
    public final void onDeferred() {
        AppUtil.prefsEditor.putInt("qualevio_last_day", this.day).apply();
        MainActivity.chooseLaunchVersionFor(this.activity);
    }
}
