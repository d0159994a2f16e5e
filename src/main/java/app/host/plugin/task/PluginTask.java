package app.host.plugin.task;

import android.content.Intent;

import app.host.plugin.PluginActivity;

/**
 * alias starts equal to name. Each subclass passes a fixed operation name.
 */
public abstract class PluginTask {
    public String name;

    public String alias;

    public PluginTask(String str) {
        this.name = str;
        this.alias = this.name;
    }


    /**
     * Shown subclasses report completion through onFinished. A null callback is allowed.
     */
    public abstract void beforeOperation(PluginActivity pluginActivity, String str, PluginResultCallback pluginResultCallback);


    public abstract void afterOperation(PluginActivity pluginActivity, String str, Intent intent, PluginResultCallback pluginResultCallback);
}
