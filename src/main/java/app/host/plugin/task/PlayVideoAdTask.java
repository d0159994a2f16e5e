/*
 * Plugin task for playing a video ad. Before the call, it adds the host's ad identifiers to the
 * JSON parameters, and after the call it fills in a failure result when the plugin returned none.
 * Both hooks then report onFinished.
 */
package app.host.plugin.task;

import android.content.Intent;
import android.text.TextUtils;

import app.host.plugin.PluginActivity;

import qualevio.host.HostConfig;
import qualevio.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoAdTask extends PluginTask {
    public PlayVideoAdTask() {
        super("Ad.PlayVideoAd");
    }

    @Override
    public void beforeOperation(PluginActivity pluginActivity, String params, PluginResultCallback pluginResultCallback) {
        try {
            AppUtil.d("AdPlayerTask", "beforePluginOperation: ".concat(String.valueOf(params)));
            // params must be a JSON object string; on JSONException the stack trace is printed and
            // onFinished is not reached.
            JSONObject jSONObject = new JSONObject(params);
            jSONObject.put("adAppId", HostConfig.getUnionId());
            jSONObject.put("adCodeId", HostConfig.getUnionAdId());
            AppUtil.d("AdPlayerTask", "beforePluginOperation: ".concat(String.valueOf(jSONObject.toString())));
            // Stored through setParams so the activity's Intent carries the enriched JSON; for
            // example {"a":1} becomes {"a":1,"adAppId":...,"adCodeId":...}.
            pluginActivity.setParams(jSONObject.toString());
            if (pluginResultCallback != null) {
                pluginResultCallback.onFinished(pluginActivity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterOperation(PluginActivity pluginActivity, String params, Intent intent, PluginResultCallback pluginResultCallback) {
        // An empty or missing qualevio_result gets
        // {"code":-3,"message":"noplugin","success":false,"complete":false}; a null intent is left
        // alone, but the callback still runs.
        if (intent != null && TextUtils.isEmpty(intent.getStringExtra("qualevio_result"))) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("code", -3);
                jSONObject.put("message", "noplugin");
                jSONObject.put("success", false);
                jSONObject.put("complete", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("qualevio_result", jSONObject.toString());
        }
        if (pluginResultCallback != null) {
            pluginResultCallback.onFinished(pluginActivity);
        }
    }
}
