package app.host.plugin.task;

import android.content.Intent;
import android.support.v4.media.MediaDescriptionCompatApi21$Builder;

import app.host.plugin.PluginActivity;

/**
 * Both steps only log and report completion. This task does no quit-specific work.
 */
public class GameQuitTask extends PluginTask {
    public GameQuitTask() {
        super("Common.GameQuit");
    }

    @Override
    public void beforeOperation(PluginActivity pluginActivity, String str, PluginResultCallback pluginResultCallback) {
        MediaDescriptionCompatApi21$Builder.a("GameQuitTask", "beforePluginOperation: ");
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }

    @Override
    public void afterOperation(PluginActivity pluginActivity, String str, Intent intent, PluginResultCallback pluginResultCallback) {
        MediaDescriptionCompatApi21$Builder.a("GameQuitTask", "afterPluginOperation: ");
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }
}
