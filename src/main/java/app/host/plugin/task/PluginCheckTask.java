/*
 * Plugin task for the plugin-check call with no work of its own. beforeOperation reports
 * onFinished at once, and afterOperation logs and then reports; each skips the report when the
 * callback is null.
 */
package app.host.plugin.task;

import android.content.Intent;

import app.host.plugin.PluginActivity;
import qualevio.util.AppUtil;

public class PluginCheckTask extends PluginTask {
    public PluginCheckTask() {
        super("Common.PluginCheck");
    }

    @Override
    public void beforeOperation(PluginActivity pluginActivity, String params, PluginResultCallback pluginResultCallback) {
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }

    @Override
    public void afterOperation(PluginActivity pluginActivity, String params, Intent intent, PluginResultCallback pluginResultCallback) {
        AppUtil.d("PluginCheckTask", "afterPluginOperation: ");
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }
}
