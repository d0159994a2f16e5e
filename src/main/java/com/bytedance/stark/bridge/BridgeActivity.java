/*
 * Acts as a nearly invisible relay activity that shrinks its window to one pixel and routes each
 * incoming intent down one of two event paths. An intent with a data URI takes the v1 path: its
 * msgType query parameter selects game launch or game quit handling, and the activity then
 * finishes at once. Any other intent takes the v2 path and goes to V2EventDispatcher, which also
 * receives the results of activities started from here through onActivityResult. On game launch, a
 * leftover cached download is cleared only when no ApkUpdateCheckService of this app's uid is
 * running.
 */
package com.bytedance.stark.bridge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import app.host.plugin.PluginActivity;
import app.host.plugin.task.GameLaunchTask;
import app.host.plugin.task.GameQuitTask;
import qualevio.event.V2EventDispatcher;
import qualevio.host.HostConfig;
import qualevio.util.AppUtil;

import com.bytedance.stark.download.ApkUpdateCheckService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeActivity extends PluginActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtil.d("BridgeActivity", "onActivityResult: " + requestCode + " resultCode " + resultCode);
        // An empty Intent replaces a null one so the dispatcher always gets a non-null Intent, for
        // example when the started activity ended without returning data.
        V2EventDispatcher.dispatchResult(this, requestCode, resultCode, data == null ? new Intent() : data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Shrink the window to a single pixel in the top-left corner
        Window window = getWindow();
        // A 1x1 window pinned to the top-left corner keeps this relay activity from covering the
        // screen while it works.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);

        AppUtil.d("BridgeActivity", "onCreate: ");

        Intent data = getIntent();
        if (data.getData() != null) {
            AppUtil.d("QualeVioEventHandler", "dispatchEvent: v1");
            Uri uri = data.getData();
            String msgType = uri.getQueryParameter("msgType");
            AppUtil.d("V1EventHandler", "handlerEvent: msgType：" + msgType);
            // Without msgType nothing can be routed, so the activity finishes before the switch is
            // reached.
            if (msgType == null) {
                AppUtil.e("V1EventHandler", "convertBridgeTask: msgType is null");
                finish();
                return;
            }
            switch (msgType) {
                case "game_launch":
                    {
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("app_id", HostConfig.getGameAppId());
                            extra.put("host_id", HostConfig.resolveHostAppId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new GameLaunchTask();
                        extra.toString();
                        AppUtil.d("GameLaunchTask", "beforePluginOperation: ");
                        // Look for a running download service of this app
                        String serviceName = ApkUpdateCheckService.class.getName();
                        // Integer.MAX_VALUE places no limit on the list, so a matching service is
                        // never cut off by a short result.
                        List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                                .getRunningServices(Integer.MAX_VALUE);
                        int myUid = Process.myUid();
                        boolean downloading = false;
                        for (ActivityManager.RunningServiceInfo info : runningServices) {
                            // Both the uid and the class name must match, so a same-named service
                            // in another app does not count as a running download.
                            if (info.uid == myUid && info.service.getClassName().equals(serviceName)) {
                                downloading = true;
                                break;
                            }
                        }
                        if (!downloading) {
                            AppUtil.d("GameLaunchTask", "beforePluginOperation: 没有下载进程");
                            // Cleanup runs only when no download is in progress, because the
                            // cached file may still be half written while the service runs.
                            ApkUpdateCheckService.resetDownloadState();
                        } else {
                            AppUtil.d("GameLaunchTask", "beforePluginOperation: 有下载进程");
                        }
                    }
                    break;
                case "game_quit":
                    {
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("app_id", HostConfig.getGameAppId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new GameQuitTask();
                        extra.toString();
                        AppUtil.d("GameQuitTask", "afterPluginOperation: ");
                    }
                    break;
                default:
                    break;
            }
            // Known and unknown message types both end here, so the v1 path never leaves the
            // activity open.
            finish();
        } else {
            AppUtil.d("QualeVioEventHandler", "dispatchEvent: v2");
            // With no function name, the v2 path reports a result with request and result code
            // both 1002 instead of dispatching an event.
            if (TextUtils.isEmpty(getFuncName())) {
                V2EventDispatcher.dispatchResult(this, 1002, 1002, new Intent());
            } else {
                V2EventDispatcher.dispatchEvent(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtil.d("BridgeActivity", "onDestroy");
    }
}
