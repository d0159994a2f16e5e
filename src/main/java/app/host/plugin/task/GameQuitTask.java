/*
 * Plugin task for the game-quit call that only logs in each hook and passes straight through by
 * reporting onFinished with the same activity. A null callback makes either hook a no-op apart
 * from the log.
 */
package app.host.plugin.task;

import android.content.Intent;

import app.host.plugin.PluginActivity;
import qualevio.util.AppUtil;

public class GameQuitTask extends PluginTask {
    public GameQuitTask() {
        super("Common.GameQuit");
    }

    @Override
    public void beforeOperation(PluginActivity pluginActivity, String params, PluginResultCallback pluginResultCallback) {
        AppUtil.d("GameQuitTask", "beforePluginOperation: ");
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }

    @Override
    public void afterOperation(PluginActivity pluginActivity, String params, Intent intent, PluginResultCallback pluginResultCallback) {
        AppUtil.d("GameQuitTask", "afterPluginOperation: ");
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }
}
