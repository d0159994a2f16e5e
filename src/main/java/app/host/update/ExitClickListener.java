/*
 * Dialog button handler that only finishes the activity, leaving HostConfig untouched, unlike the
 * cancel and confirm exit listeners.
 */
package app.host.update;

import android.content.DialogInterface;

import com.bytedance.stark.MainActivity;

public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
