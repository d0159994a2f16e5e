/*
 * Completion signal a plugin task sends, carrying the activity it handled.
 */
package app.host.plugin.task;

import app.host.plugin.PluginActivity;

public interface PluginResultCallback {
    void onFinished(PluginActivity pluginActivity);
}
