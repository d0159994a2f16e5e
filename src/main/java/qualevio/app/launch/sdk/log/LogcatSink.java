/*
 * Passes each line straight to logcat with its level; warn adds a throwable but is outside
 * LogSink, so callers need this type to use it.
 */
package qualevio.app.launch.sdk.log;

import android.util.Log;

/**
 * Writes the app's log to logcat.
 */
public class LogcatSink implements LogSink {
    @Override
    public void write(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }

    public void warn(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }
}
