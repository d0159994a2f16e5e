/*
 * Base for named plugin tasks: subclasses run beforeOperation with the call's params and
 * afterOperation with the result Intent, and report through the callback.
 */
package app.host.plugin.task;

import android.content.Intent;

import app.host.plugin.PluginActivity;

public abstract class PluginTask {
    /**
     * alias starts out equal to name.
     */
    public String name;

    public String alias;

    public PluginTask(String name) {
        this.name = name;
        this.alias = this.name;
    }


    public abstract void beforeOperation(PluginActivity pluginActivity, String params, PluginResultCallback pluginResultCallback);


    public abstract void afterOperation(PluginActivity pluginActivity, String params, Intent intent, PluginResultCallback pluginResultCallback);
}
