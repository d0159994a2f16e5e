/*
 * Process-wide static state: callers log through d, i and e, which pass through the logLevel
 * filter before reaching logSink.
 */
package qualevio.util;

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
public class AppUtil {
    /** Lowest android.util.Log level that is written. */
    public static int logLevel = Log.INFO;
    /** Where log lines go; nothing is written while it is null. */
    public static LogSink logSink;
    /** Debug flag. */
    public static boolean debug;
    /** The qualevio_sp preferences. */
    public static SharedPreferences prefs;
    /**
     * Editor used for writes to prefs; it must be set before clearUpdateInfo runs.
     */
    public static SharedPreferences.Editor prefsEditor;

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int level, String tag, String msg) {
        // A line is written when its level is at least logLevel. With the default INFO (4), d at
        // DEBUG (3) is dropped, while i and e pass.
        if (logSink != null && logLevel <= level) {
            logSink.write(level, tag, msg);
        }
    }

    /**
     * The host's name for a host app id.
     */
    public static String getHostName(String hostAppId) {
        return HostPlatform.forHostId(hostAppId).getAppName();
    }

    /**
     * Drops the stored update.
     */
    public static void clearUpdateInfo() {
        // apply writes to disk in the background and reports no failure.
        prefsEditor.remove("qualevio_update_info").apply();
    }

    public static HttpURLConnection openConnection(String url) throws IOException {
        // openConnection does not connect yet; the request goes out when the caller reads the
        // response. A URL that is not HTTP fails this cast.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        return connection;
    }
}
