package app.host.plugin.task;

import android.content.Intent;
import android.support.v4.media.MediaDescriptionCompatApi21$Builder;

import app.host.plugin.PluginActivity;

/**
 * Pass-through task. Both steps report completion without changing the params or the result
 * intent.
 */
public class PluginCheckTask extends PluginTask {
    public PluginCheckTask() {
        super("Common.PluginCheck");
    }

    @Override
    public void beforeOperation(PluginActivity pluginActivity, String str, PluginResultCallback pluginResultCallback) {
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }

    @Override
    public void afterOperation(PluginActivity pluginActivity, String str, Intent intent, PluginResultCallback pluginResultCallback) {
        MediaDescriptionCompatApi21$Builder.a("PluginCheckTask", "afterPluginOperation: ");
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }
}
