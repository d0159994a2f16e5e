/*
 * Drives BridgeActivity and AdActivity under Robolectric through intents and checks what each one
 * sends back as its activity result. Version-2 calls go through call(), which puts funcName,
 * params and event_id into the intent as extras. Version-1 and ad calls go through open(), which
 * carries its arguments as the query of the intent's data URI. reply() asserts the reply shape
 * that all version-2 calls share before a test reads extras such as qualevio_result. Several tests
 * first put an update APK into the app's cache directory or replace HostConfig.context, to control
 * what the bridge finds there.
 */
package com.bytedance.stark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.bytedance.stark.bridge.BridgeActivity;
import com.bytedance.starkminiapk.R;

import org.json.JSONObject;
import org.junit.Test;

import qualevio.event.V2EventDispatcher;
import qualevio.host.HostConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BridgeTest extends AppTestBase {

    /**
     * event_id is always 7, so a test can check that the reply echoes it. params may be null, as
     * in the VersionCheck calls.
     */
    private Activity call(String funcName, String params) throws Exception {
        Intent intent = new Intent().setClassName(device.app(), BridgeActivity.class.getName());
        intent.putExtra("funcName", funcName).putExtra("params", params).putExtra("event_id", 7);
        return device.startForResult(intent);
    }

    /**
     * The whole request rides in the data URI of an ACTION_VIEW intent aimed explicitly at the
     * given activity, so the test controls its query parameters directly.
     */
    private Activity open(Class<? extends Activity> type, String data) throws Exception {
        return device.startForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setClassName(device.app(), type.getName()));
    }

    /**
     * Every version-2 reply in these tests has result code 1001 and leaves the activity finishing.
     * The result intent is returned so the caller can check the extras.
     */
    private static Intent reply(Activity activity) {
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void v1GameLaunchRemovesAnUnfinishedDownloadAndMissingMsgTypeFinishes() throws Exception {
        // A three-byte file under the GAME_APK name is an unfinished download, and the game_launch
        // message must delete it.
        File partial = new File(device.app().getCacheDir(), GAME_APK);
        Files.write(partial.toPath(), new byte[]{1, 2, 3});
        assertTrue(open(BridgeActivity.class, "host://bridge?msgType=game_launch").isFinishing());
        assertFalse(partial.exists());

        // Without a msgType query parameter the activity still finishes. Its result is
        // RESULT_CANCELED rather than the 1001 reply.
        Activity noType = open(BridgeActivity.class, "host://bridge?x=1");
        assertTrue(noType.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noType).getResultCode());
    }

    @Test
    public void v2VersionCheckRepliesWithNeedUpdate() throws Exception {
        // With nothing cached, needUpdate is false. After the 1.0.1 APK is cached, the same call
        // answers true.
        Intent result = reply(call("Common.VersionCheck", null));
        assertEquals("Common.VersionCheck", result.getStringExtra("funcName"));
        assertEquals(7, result.getIntExtra("event_id", 0));
        assertFalse(new JSONObject(result.getStringExtra("qualevio_result")).getBoolean("needUpdate"));

        cacheApk("target/update-1.0.1.apk");
        result = reply(call("Common.VersionCheck", null));
        assertTrue(new JSONObject(result.getStringExtra("qualevio_result")).getBoolean("needUpdate"));
    }

    @Test
    public void v2VersionCheckFindsTheUpdateUnderTheTechType100Name() throws Exception {
        Context app = device.app();
        Resources resources = app.getResources();
        // The wrapper's Resources return "100" for R.string.game_tech_type and defer to the real
        // resources for every other id, so only the tech type changes for the bridge. The new
        // Resources reuses the app's assets, display metrics and configuration, so other lookups
        // resolve as before.
        HostConfig.context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.game_tech_type ? "100" : super.getString(id);
                    }
                };
            }
        };
        // com.bytedance.starkminiapk has three segments, so the download's id is empty.
        Files.copy(new File("target/update-1.0.1.apk").toPath(), new File(app.getCacheDir(), ".apk").toPath());
        // needUpdate being true shows that the check found the APK saved under the bare name
        // ".apk".
        Intent result = reply(call("Common.VersionCheck", null));
        assertTrue(new JSONObject(result.getStringExtra("qualevio_result")).getBoolean("needUpdate"));
    }

    @Test
    public void v2ShowUpdateWindowInstallsTheCachedUpdateThenReplies() throws Exception {
        cacheApk("target/update-1.0.1.apk");
        // The press is queued before the call, so the update dialog that the call opens gets
        // answered with 确定.
        device.presses.add("确定");
        Activity activity = call("Common.ShowUpdateWindow", "{}");
        assertEquals("更新提示", title(dialog(0)));
        // Answering the dialog sends an install intent with the APK MIME type, and the call still
        // replies with its funcName.
        assertEquals("application/vnd.android.package-archive", device.external.get(0).getType());
        assertEquals("Common.ShowUpdateWindow", reply(activity).getStringExtra("funcName"));
    }

    @Test
    public void v2PlayVideoAdAddsTheAdIdsAndRepliesNoPlugin() throws Exception {
        // The reply echoes the caller's params with the ad ids added as strings. For example,
        // {"a":1} comes back as {"a":1,"adAppId":"0","adCodeId":"0"}, and the result message is
        // noplugin.
        Intent result = reply(call("Ad.PlayVideoAd", "{\"a\":1}"));
        JSONObject params = new JSONObject(result.getStringExtra("params"));
        assertEquals(1, params.getInt("a"));
        assertEquals("0", params.getString("adAppId"));
        assertEquals("0", params.getString("adCodeId"));
        assertEquals("noplugin", new JSONObject(result.getStringExtra("qualevio_result")).getString("message"));
    }

    @Test
    public void v2PassThroughUnknownAndEmptyCallsReplyWithoutResult() throws Exception {
        // Known pass-through calls, an unknown name and the empty name all get the 1001 reply.
        // Each echoes funcName and carries no qualevio_result extra.
        for (String funcName : new String[]{"Common.GameLaunch", "Common.GameQuit", "Common.PluginCheck", "No.Such", ""}) {
            Intent result = reply(call(funcName, "{}"));
            assertEquals(funcName, result.getStringExtra("funcName"));
            assertNull(result.getStringExtra("qualevio_result"));
        }
    }

    @Test
    public void v2ResultForAFinishingActivityIsDropped() throws Exception {
        // setResult(5) marks the result beforehand. A 1002 result dispatched afterwards must leave
        // 5 in place, because the activity is already finishing.
        BridgeActivity activity = (BridgeActivity) call("Common.PluginCheck", "{}");
        activity.setResult(5);
        V2EventDispatcher.dispatchResult(activity, 1002, 1002, new Intent().putExtra("qualevio_result", "x"));
        assertEquals(5, shadowOf(activity).getResultCode());
    }

    @Test
    public void adCallRepliesNoPluginAndSharesTheResultFileInTheCacheOnly() throws Exception {
        // Ad calls reply with code 777 instead of 1001. With no plugin the reply has code -3 and
        // message noplugin, and JSON with the same code is written to the named file in the cache
        // directory.
        Activity activity = open(AdActivity.class, "starkminiapk_tt5f1e2d3c4b5a6978://ad?adAppId=1&file=ad_result.txt");
        assertEquals(777, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(-3, result.getIntExtra("code", 0));
        assertEquals("noplugin", result.getStringExtra("message"));
        String written = new String(Files.readAllBytes(new File(device.app().getCacheDir(), "ad_result.txt").toPath()), StandardCharsets.UTF_8);
        assertEquals(-3, new JSONObject(written).getInt("code"));

        // A file name containing ../ must not escape the cache directory, so nothing may appear in
        // the cache directory's parent.
        open(AdActivity.class, "starkminiapk_tt5f1e2d3c4b5a6978://ad?file=../outside.txt");
        assertFalse(new File(device.app().getCacheDir().getParentFile(), "outside.txt").exists());
    }

    @Test
    public void adCallPassesThePluginResultBackAndKeepsWhatParsedOfAMalformedOne() throws Exception {
        AdActivity activity = (AdActivity) open(AdActivity.class, "starkminiapk_tt5f1e2d3c4b5a6978://ad?file=a.txt");
        String ok = "{\"code\":0,\"message\":\"ok\",\"success\":true,\"complete\":true}";
        // onActivityResult is called directly with a plugin_result JSON. Each of its fields comes
        // back as a typed extra on the result intent.
        activity.onActivityResult(1, 0, new Intent().putExtra("plugin_result", ok));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("ok", result.getStringExtra("message"));
        assertTrue(result.getBooleanExtra("complete", false));

        // A result that lacks fields still replies 777 and passes on the fields that parsed. An
        // absent field such as message gets no extra at all.
        activity.onActivityResult(1, 0, new Intent().putExtra("plugin_result", "{\"code\":2}"));
        result = shadowOf(activity).getResultIntent();
        assertEquals(777, shadowOf(activity).getResultCode());
        assertEquals(2, result.getIntExtra("code", 0));
        assertFalse(result.hasExtra("message"));
    }
}
