/*
 * Activity that reads a plugin call's function name, parameter string and event id from its
 * launching Intent in onCreate, and can pack them back into a fresh Intent with toIntent. The
 * fields stay null or 0 until onCreate runs.
 */
package app.host.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class PluginActivity extends Activity {
    
    /**
     * Defaults to 0 when the launching Intent has no event_id extra.
     */
    public int eventId;
    
    public String funcName;
    
    public String params;
    
    public String getFuncName() {
        return this.funcName;
    }
    
    public String getParams() {
        return this.params;
    }
    
    public Intent toIntent() {
        Intent intent = new Intent();
        intent.putExtra("funcName", getFuncName());
        intent.putExtra("params", getParams());
        intent.putExtra("event_id", this.eventId);
        return intent;
    }
    
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        this.funcName = intent.getStringExtra("funcName");
        this.params = intent.getStringExtra("params");
        this.eventId = intent.getIntExtra("event_id", 0);
    }
    
    /**
     * Also rewrites the launching Intent's extra, so later getIntent readers and toIntent agree on
     * the new params string.
     */
    public void setParams(String str) {
        getIntent().putExtra("params", str);
        this.params = str;
    }
}
