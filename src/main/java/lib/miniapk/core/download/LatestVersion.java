/*
 * Immutable value set once by the constructor; nothing checks either field for null.
 */
package lib.miniapk.core.download;

/**
 * The update server's answer: where the latest APK is and its version.
 */
public class LatestVersion {
    public final String link;
    public final String version;

    public LatestVersion(String link, String version) {
        this.link = link;
        this.version = version;
    }
}
