package app.host.update;

import android.content.DialogInterface;

import com.bytedance.stark.MainActivity;

import qualevio.host.HostConfig;

/**
 * Sends the user to the market for the given plugin, then resets HostConfig before finishing.
 */
public final class ConfirmExitListener implements DialogInterface.OnClickListener {
    
    public final MainActivity activity;
    
    public final String pluginName;
    
    public final String pluginParam;
    
    public ConfirmExitListener(MainActivity mainActivity, String str, String str2) {
        this.activity = mainActivity;
        this.pluginName = str;
        this.pluginParam = str2;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.goToMarketFor(this.activity, this.activity, this.pluginName, this.pluginParam);
        // These five fields are cleared as a set. CancelExitListener clears the same set, and the
        // two must stay in step.
        HostConfig.hostAppId = null;
        HostConfig.platform = null;
        HostConfig.hostPackageInfo = null;
        HostConfig.initialized = false;
        HostConfig.qualeVioPackageInfo = null;
        this.activity.finish();
    }
}
