/*
 * Hands off to MainActivity. Outside launch mode 1 it starts MainActivity during onCreate; in mode
 * 1 it shows a translucent layout and waits for the first window focus. mainStarted makes the
 * hand-off happen once, and startMainActivity finishes this activity.
 */
package com.bytedance.stark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Trace;
import android.view.Window;

import androidx.annotation.Nullable;

import qualevio.app.launch.settings.LaunchSettings;
import qualevio.util.AppUtil;

import com.bytedance.starkminiapk.R;

public class PermissionActivity extends Activity {
    public static String TAG = "PActivity";

    public boolean mainStarted = false;

    public void initSdk(){
        Trace.beginSection("PermissionActivity.iniSDK");
        Trace.endSection();
    }

    public void startMainActivity(){
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        int launchMode = LaunchSettings.getInstance().getLaunchMode();
        if (launchMode == 1) {
            // setTheme has to come before super.onCreate to affect the window.
            setTheme(android.R.style.Theme_Translucent);
        }
        super.onCreate(savedInstanceState);
        if (launchMode == 1) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_main);
        }
        initSdk();
        if (launchMode != 1) {
            mainStarted = true;
            startMainActivity();
        } else {
            mainStarted = false;
        }
    }

    @Override
    public void onDestroy() {
        AppUtil.d(TAG, "PermissionAcivity des");
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained repeatedly, for instance after a dialog closes, and the flag stops a
        // second start.
        if (hasFocus && !mainStarted) {
            mainStarted = true;
            startMainActivity();
        }
    }
}
