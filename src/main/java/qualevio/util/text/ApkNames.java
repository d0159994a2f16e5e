/*
 * String helpers in which null parts become the text null.
 */
package qualevio.util.text;

import android.content.Context;

import qualevio.util.AppUtil;

/**
 * Small string helpers for labels, log lines and file names.
 */
public final class ApkNames {
    public static StringBuilder startLabel(String label) {
        return new StringBuilder(label);
    }

    /**
     * Appends the resource's string to line, logs the finished line at info and returns a new
     * builder holding nextLabel.
     */
    public static StringBuilder appendResourceLine(Context context, int resId, StringBuilder line, String tag, String nextLabel) {
        // The caller continues with the returned builder; line is left holding the finished text.
        line.append(context.getString(resId));
        AppUtil.i(tag, line.toString());
        return startLabel(nextLabel);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String buildFileName(String name, String extension) {
        // Plain concatenation, so the extension needs its own dot: buildFileName("game", ".apk")
        // gives game.apk.
        return name + extension;
    }
}
