/*
 * Reports each progress callback as one debug log line.
 */
package lib.miniapk.core.download;

import qualevio.util.AppUtil;

import com.bytedance.stark.download.ApkUpdateCheckService;

/**
 * Logs the download's progress.
 */
public class DownloadListener implements ApkUpdateCheckService.ProgressListener {
    public void onProgress(ApkUpdateCheckService.ProgressReadableChannel channel, double percent, long bytesRead) {
        // The percent is truncated, so 99.9 logs as 99; at debug level the line is dropped unless
        // AppUtil.logLevel is lowered.
        AppUtil.d("DownloadListener", "progress: " + (int) percent + "% " + bytesRead + "/" + channel.totalBytes);
    }
}
