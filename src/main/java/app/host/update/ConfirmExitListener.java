/*
 * Click handler that holds the host name and package name for the market step.
 */
package app.host.update;

import android.content.DialogInterface;

import com.bytedance.stark.MainActivity;

import qualevio.host.HostConfig;

/**
 * Sends the user to the market for the given host, then resets HostConfig before finishing.
 */
public final class ConfirmExitListener implements DialogInterface.OnClickListener {
    
    public final MainActivity activity;
    
    public final String hostName;
    
    public final String hostPackageName;
    
    public ConfirmExitListener(MainActivity mainActivity, String hostName, String hostPackageName) {
        this.activity = mainActivity;
        this.hostName = hostName;
        this.hostPackageName = hostPackageName;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The activity is passed as both of the helper's first two arguments, ahead of the host
        // values.
        MainActivity.goToMarketFor(this.activity, this.activity, this.hostName, this.hostPackageName);
        // The reset matches CancelExitListener field for field and runs after the market request,
        // so the helper still sees the old values if it reads them.
        HostConfig.hostAppId = null;
        HostConfig.platform = null;
        HostConfig.hostPackageInfo = null;
        HostConfig.initialized = false;
        HostConfig.qualeVioPackageInfo = null;
        this.activity.finish();
    }
}
