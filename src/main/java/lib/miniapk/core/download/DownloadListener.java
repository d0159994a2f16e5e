package lib.miniapk.core.download;

import android.support.v4.media.MediaDescriptionCompatApi21$Builder;

import com.bytedance.stark.download.ApkUpdateCheckService;

/**
 * Logs the download's progress.
 */
public class DownloadListener implements ApkUpdateCheckService.ProgressListener {
    public void onProgress(ApkUpdateCheckService.ProgressReadableChannel channel, double percent, long bytesRead) {
        MediaDescriptionCompatApi21$Builder.a("DownloadListener", "progress: " + (int) percent + "% " + bytesRead + "/" + channel.totalBytes);
    }
}
