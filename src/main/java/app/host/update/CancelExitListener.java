/*
 * When the dialog is cancelled, clears HostConfig's host fields, marks it uninitialized and
 * finishes the activity, so none of these values remain in HostConfig afterwards.
 */
package app.host.update;

import android.content.DialogInterface;

import com.bytedance.stark.MainActivity;

import qualevio.host.HostConfig;
import qualevio.util.AppUtil;

public final class CancelExitListener implements DialogInterface.OnCancelListener {
    
    public final MainActivity activity;
    
    public CancelExitListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        AppUtil.d("MainActivity#ABCD", "dialog cancel");
        HostConfig.hostAppId = null;
        HostConfig.platform = null;
        HostConfig.hostPackageInfo = null;
        HostConfig.initialized = false;
        HostConfig.qualeVioPackageInfo = null;
        this.activity.finish();
    }
}
