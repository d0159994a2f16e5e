/*
 * Finishes right away with a fixed failure result, in a one-pixel window so it is barely visible.
 * finishWithNoPlugin sets that result as Intent extras under result code 777. It also writes the
 * result as JSON, through writeContentToCache, into a cache file named by the launch URI's file
 * parameter, and shares that file by content URI. onActivityResult relays a returned plugin_result
 * JSON the same way, or falls back to the failure result.
 */
package com.bytedance.stark;

import androidx.core.content.FileProvider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import qualevio.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends Activity {

    /**
     * 没有安装真实的包，直接callback
     */
    public void finishWithNoPlugin() {
        Intent i = new Intent();
        i.putExtra("code", -3);
        i.putExtra("message", "noplugin");
        i.putExtra("complete", false);
        i.putExtra("success", false);
        this.setResult(777, i);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", -3);
            jsonObject.put("message", "noplugin");
            jsonObject.put("success", false);
            jsonObject.put("complete", false);

            writeContentToCache(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // In finally, so the activity closes even if building the JSON throws.
            AdActivity.this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null && data.hasExtra("plugin_result")) {
            String jsonStr = data.getStringExtra("plugin_result");

            Intent i = new Intent();
            try {
                // On malformed JSON or a missing key, parsing stops there and the result keeps
                // only the extras set so far; it is still sent with code 777.
                JSONObject jsonObject = new JSONObject(jsonStr);
                i.putExtra("code", jsonObject.getInt("code"));
                i.putExtra("message", jsonObject.getString("message"));
                i.putExtra("success", jsonObject.getBoolean("success"));
                i.putExtra("complete", jsonObject.getBoolean("complete"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.setResult(777, i);
            AdActivity.this.finish();
        } else {
            finishWithNoPlugin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();

        window.setGravity(Gravity.TOP | Gravity.LEFT);
        //设置高和宽
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);

        AppUtil.d("AdActivity", "v1 ad play：onCreate: come from host AdBridgeActivity");

        AppUtil.e("AdActivity", "onCreate: plugin do not prepared：" + false);
        // No plugin is waited for: the failure result is sent and the activity ends during
        // onCreate.
        finishWithNoPlugin();

    }

    //写json到缓存并暴露给外部应用读取
    public void writeContentToCache(String content) {
        // Both a data URI and its file parameter are required, else it logs and returns;
        // IOExceptions are only printed, so callers cannot tell whether the file was written.
        try {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String file = uri.getQueryParameter("file");
                if(file == null){
                    AppUtil.e("AdActivity", "uri = null");
                    return;
                }

                File cacheDir = getCacheDir();
                File cacheFile = new File(cacheDir, file);
                // The trailing separator stops a sibling such as cache2 from passing the prefix
                // test, and file=../x resolves outside getCacheDir() and is refused.
                String cacheDirPath = cacheDir.getCanonicalPath() + File.separator;
                if (!cacheFile.getCanonicalPath().startsWith(cacheDirPath)) {
                    AppUtil.e("AdActivity", "file not in cache dir");
                    return;
                }
                Uri contentUri = FileProvider.getUriForFile(AdActivity.this, getPackageName() + ".TTFileProvider", cacheFile);
                AppUtil.i("AdActivity", cacheFile.getCanonicalPath());
                AppUtil.i("AdActivity", contentUri.toString());

                // Overwrites any earlier content, encoding the string with the platform default
                // charset.
                try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                    fos.write(content.getBytes());
                }
                AppUtil.i("AdActivity", "write content = " + content);
                // Read and write access goes to one fixed external package, only after the file is
                // written.
                grantUriPermission("com.ss.android.ugc.aweme", contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                AppUtil.e("AdActivity", "uri = null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
