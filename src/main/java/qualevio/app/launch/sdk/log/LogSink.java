/*
 * AppUtil calls write only for lines at or above its logLevel.
 */
package qualevio.app.launch.sdk.log;

/**
 * Receives the app's log lines; level is an android.util.Log priority.
 */
public interface LogSink {
    void write(int level, String tag, String msg);
}
