package android.support.v4.media;

import android.content.SharedPreferences;
import android.util.Log;

import qualevio.app.launch.sdk.log.LogSink;
import qualevio.host.platform.HostPlatform;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's log, preference and HTTP helper. QualeVioApplication sets the fields at start.
 */
public class MediaDescriptionCompatApi21$Builder {
    /** Lowest android.util.Log level that is written. */
    public static int s = Log.INFO;
    /** Where log lines go; nothing is written while it is null. */
    public static LogSink t;
    /** Debug flag. */
    public static boolean u;
    /** The qualevio_sp preferences. */
    public static SharedPreferences v;
    public static SharedPreferences.Editor w;

    public static void a(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void c(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void b(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int level, String tag, String msg) {
        if (t != null && s <= level) {
            t.write(level, tag, msg);
        }
    }

    /**
     * The host's name for a host app id.
     */
    public static String b(String hostAppId) {
        return HostPlatform.forHostId(hostAppId).getAppName();
    }

    /**
     * Drops the stored update.
     */
    public static void a() {
        w.remove("qualevio_update_info").apply();
    }

    public static HttpURLConnection a(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        return connection;
    }
}
