/*
 * Routes a plugin activity's request to a PluginTask chosen by the activity's function name, then
 * closes the activity with a result. dispatchEvent runs the task's before-step and then calls
 * dispatchResult with codes 1002/1002. dispatchResult runs the task's after-step with an
 * ActivityResultCallback, or finishes at once when no task matches. Every path that reaches
 * finishWithResult replies with code 1001. The static handlers map is filled once at class load
 * and shared by all calls.
 */
package qualevio.event;

import android.content.Intent;
import android.text.TextUtils;

import qualevio.util.text.ApkNames;
import qualevio.util.AppUtil;
import app.host.plugin.PluginActivity;
import app.host.plugin.task.GameLaunchTask;
import app.host.plugin.task.GameQuitTask;
import app.host.plugin.task.PlayVideoAdTask;
import app.host.plugin.task.PluginCheckTask;
import app.host.plugin.task.PluginTask;
import app.host.plugin.task.ShowUpdateWindowTask;
import app.host.plugin.task.VersionCheckTask;

import java.util.HashMap;
import java.util.Map;

public class V2EventDispatcher {
    /**
     * Keyed by each task's alias; a later registration with the same alias replaces the earlier
     * one.
     */
    public static Map<String, PluginTask> handlers = new HashMap<>();

    static {
        registerHandler(new GameLaunchTask());
        registerHandler(new GameQuitTask());
        registerHandler(new VersionCheckTask());
        registerHandler(new ShowUpdateWindowTask());
        registerHandler(new PluginCheckTask());
        registerHandler(new PlayVideoAdTask());
    }

    public static void dispatchEvent(PluginActivity activity) {
        String TAG = "V2EventHandler";
        AppUtil.d(TAG, String.format("handlerEvent: {%s}, {%s}", activity.getFuncName(), activity.getParams()));
        PluginTask handler = findHandler(activity.getFuncName());
        if (handler != null) {
            // The third argument is passed as null; the result step below runs right after,
            // whether or not a handler was found.
            handler.beforeOperation(activity, activity.getParams(), null);
        } else {
            AppUtil.d(TAG, ApkNames.startLabel("not find after caller: ").append(activity.getFuncName()).toString());
        }
        // Both codes 1002 is the only pair for which finishWithResult looks for a
        // "qualevio_result" extra; a fresh Intent starts with no extras.
        dispatchResult(activity, 1002, 1002, new Intent());
    }

    public static void dispatchResult(PluginActivity activity, int requestCode, int resultCode, Intent data) {
        String TAG = "V2EventHandler";
        AppUtil.d(TAG, String.format("handlerResult: " + requestCode + " " + resultCode));
        if (activity != null) {
            // A finishing or destroyed activity only gets an error log: no task runs and no result
            // is set.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                AppUtil.d(TAG, String.format("after: {%s}, {%s}", activity.getFuncName(), activity.getParams()));
                if (!TextUtils.isEmpty(activity.getFuncName())) {
                    PluginTask handler = findHandler(activity.getFuncName());
                    if (handler != null) {
                        // Finishing is left to the callback: ActivityResultCallback.onFinished
                        // forwards the same codes and data to finishWithResult, so on this path
                        // the activity closes only if the task invokes it.
                        handler.afterOperation(activity, activity.getParams(), data, new ActivityResultCallback(requestCode, resultCode, data));
                    } else {
                        AppUtil.d(TAG, ApkNames.startLabel("not find after caller: ").append(activity.getFuncName()).toString());
                        finishWithResult(activity, requestCode, resultCode, data);
                    }
                } else {
                    // With no function name there is no task to look up, so the activity is closed
                    // straight away.
                    finishWithResult(activity, requestCode, resultCode, data);
                }
            } else {
                AppUtil.e(TAG, "handlerResult: activity is destroyed");
            }
        } else {
            AppUtil.e(TAG, "handlerResult: activity is null but have msg");
        }
    }

    /**
     * Always replies with result code 1001, built on the activity's own intent. "qualevio_result"
     * is copied only when both codes are 1002, data is present and the message is not empty.
     */
    public static void finishWithResult(PluginActivity activity, int requestCode, int resultCode, Intent data) {
        Intent intent = activity.toIntent();
        if (!(data == null || requestCode != 1002 || resultCode != 1002)) {
            String apiRetMsg = data.getStringExtra("qualevio_result");
            AppUtil.d("V2EventHandler", activity.getFuncName() + " \uff1afinishActivity : " + apiRetMsg);
            if (!TextUtils.isEmpty(apiRetMsg)) {
                intent.putExtra("qualevio_result", apiRetMsg);
            }
        }
        activity.setResult(1001, intent);
        activity.finish();
    }

    public static void registerHandler(PluginTask task) {
        handlers.put(task.alias, task);
    }

    public static PluginTask findHandler(String alias) {
        return handlers.get(alias);
    }
}
