/*
 * Checks a remote endpoint for the latest version of an app and, when the running version is
 * older, downloads that APK into the cache directory as <appId>.apk. handleUpdate drives the flow:
 * fetchLatestVersion parses a JSON reply holding download_link and version, isUpToDate compares
 * dotted numeric versions, getApkVersion reads the version of any cached APK, and downloadApk
 * checks free space and then streams the file through ProgressReadableChannel. A downloaded file
 * is kept only when its signing certificates equal this app's, otherwise it is deleted.
 * resetDownloadState removes the file VersionCheckTask.cachedApkFile points to when its version
 * can't be read.
 */
package com.bytedance.stark.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import app.host.plugin.task.VersionCheckTask;

import qualevio.host.HostConfig;
import qualevio.util.AppUtil;
import lib.miniapk.core.download.DownloadListener;
import lib.miniapk.core.download.LatestVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

public class ApkUpdateCheckService extends IntentService {

    private static final String ACTION_CHECK = "com.bytedance.stark.download.action.check";

    /**
     * CheckUpdateService writes these same literal keys into its intent, so a change here must be
     * made there too.
     */
    private static final String EXTRA_APP_ID = "com.bytedance.stark.download.extra.app_id";
    private static final String EXTRA_HOST_ID = "com.bytedance.stark.download.extra.host_id";

    public ApkUpdateCheckService() {
        super("ApkUpdateCheckService");
    }

    /**
     * Downloads the latest apk into the cache directory when the current version is outdated
     * and no cached apk of the latest version exists, and keeps it only when it is signed like this
     * app.
     */
    public static synchronized void handleUpdate(Context context, Intent data) {
        // Being static synchronized, concurrent calls wait on the class lock and never write the
        // cache file at the same time.
        String appId = data.getStringExtra(EXTRA_APP_ID);
        String hostId = data.getStringExtra(EXTRA_HOST_ID);

        AppUtil.d("ApkUpdateCheckService", "app_id: " + appId);
        AppUtil.d("ApkUpdateCheckService", "host_id: " + hostId);

        String latestVer;
        String link;

        LatestVersion latest = fetchLatestVersion(appId, hostId);
        if (latest == null) {
            return;
        }
        latestVer = latest.version;
        link = latest.link;

        AppUtil.d("ApkUpdateCheckService", "latestVer: " + latestVer);

        // An empty version in the reply gives nothing to compare against, so the check stops
        // without downloading.
        if (TextUtils.isEmpty(latestVer)) {
            return;
        }

        String curVersion = HostConfig.getQualeVioVersionName();
        AppUtil.d("ApkUpdateCheckService", "curVersion: " + curVersion);

        // A true result means no update is wanted; see isUpToDate for how mismatched formats are
        // treated.
        boolean isUpdated = isUpToDate(latestVer, curVersion);
        if (isUpdated) {
            return;
        }

        // The file name depends only on appId, so each app id reuses one cache file across checks;
        // a null appId yields "null.apk".
        File local = new File(context.getCacheDir(), appId + ".apk");
        boolean willDownload = false;
        String localPath = local.getPath();
        AppUtil.d("ApkUpdateCheckService", "localPath: " + localPath);

        if (local.exists()) {
            String cacheVer = getApkVersion(context, localPath);
            AppUtil.d("ApkUpdateCheckService", "cacheVer: " + cacheVer);
            // A cached file that can't be parsed yields cacheVer null, which never equals
            // latestVer, so it is deleted and downloaded again; a cached file already at latestVer
            // is kept and nothing is fetched.
            if (!latestVer.equals(cacheVer)) {
                local.delete();
                willDownload = true;
            }
        } else {
            willDownload = true;
        }

        AppUtil.d("ApkUpdateCheckService", "willDownloader: " + willDownload);

        if (willDownload) {
            AppUtil.d("ApkUpdateCheckService", "download_link: " + link);

            if (link != null) {
                // downloadApk returns true at once for an existing file, which is why a stale file
                // is deleted above first; the result here is only logged.
                boolean downloaded = downloadApk(context, new DownloadListener(), link, localPath);
                AppUtil.d("ApkUpdateCheckService", "downloaded: " + downloaded);
            }

        }
    }

    /**
     * Returns true when no update should be taken; curVersion must be non-null once latestVer is
     * non-empty. Example: current "1.2.3" and latest "1.3.0" differ at the second part, 3 > 2,
     * giving false. Current "1.10" and latest "1.9" give 9 < 10, so true. Current "1.2" and latest
     * "1.2.0" differ in part count, so false and an update is taken.
     */
    public static boolean isUpToDate(String latestVer, String curVersion) {
        if (TextUtils.isEmpty(latestVer)) {
            return true;
        }

        if (curVersion.equals(latestVer)) {
            return true;
        }

        String[] curArr = curVersion.split("\\.");
        String[] dstArr = latestVer.split("\\.");

        if (curArr != null && dstArr != null) {
            if (curArr.length == dstArr.length) {
                for(int i = 0;i < curArr.length;i ++) {
                    int dstItem;
                    int curItem;
                    try {
                        dstItem = Integer.parseInt(dstArr[i]);
                        curItem = Integer.parseInt(curArr[i]);
                    } catch (NumberFormatException e) {
                        // A part that is not a number can't be compared, so no update is taken.
                        return true;
                    }
                    if (dstItem > curItem) {
                        AppUtil.d("ApkUpdateCheckService","服务器版本大于本地代码直接不匹配版本");
                        return false;
                    } else if (dstItem < curItem) {
                        AppUtil.d("ApkUpdateCheckService","本地大于服务器版本则直接匹配");
                        return true;
                    }
                }

                // Every part was numerically equal even though the strings differed, for example
                // "1.02" against "1.2", so the versions count as the same.
                AppUtil.d("ApkUpdateCheckService","异常返回true");
                return true;
            } else {
                AppUtil.d("ApkUpdateCheckService", "长度不匹配");
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //必须设置通知否则8.0以上没有办法启动该Service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(HostConfig.getGameChannel(), HostConfig.getGameChannel(), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, HostConfig.getGameChannel()).build();
            startForeground(2, notification);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CHECK.equals(action)) {
                // The check itself runs through handleUpdate
            }
        }
    }

    public static String getApkVersion(Context context, String apkPath) {
        PackageManager packageManager = context.getPackageManager();
        // getPackageArchiveInfo parses the APK file without installing it and gives null for a
        // missing or unparsable file; callers read that null as an incomplete download.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            String packageName = applicationInfo.packageName;
            return packageInfo.versionName;
        } else {
            return null;
        }
    }

    /**
     * Whether the APK at apkPath is signed with the same certificates as this app.
     */
    public static boolean isSignedLikeThisApp(Context context, String apkPath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archive = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        try {
            PackageInfo own = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the certificate arrays element by element in order; an
            // archive that couldn't be parsed gives false.
            return archive != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean downloadApk(Context context, final ProgressListener listener, String url, String path) {
        // An existing file is reported as downloaded without any signature or version check.
        if ((new File(path)).exists()) {
            return true;
        } else {
            try {
                HttpURLConnection connection = AppUtil.openConnection(url);
                // getContentLength gives -1 when the server sends no length; that passes the space
                // comparison before Android O and makes progress report -1.
                final long contentLength = connection.getContentLength();
                final ReadableByteChannel source = Channels.newChannel(connection.getInputStream());
                ProgressReadableChannel progressChannel = new ProgressReadableChannel(source, contentLength, listener);
                File file = new File(path);
                boolean hasSpace;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    hasSpace = contentLength <= new StatFs(file.getParent()).getAvailableBytes();
                } else {
                    boolean noSpace = false;
                    StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);

                    try {
                        UUID storageUuid = storageManager.getUuidForPath(file);

                        long allocatableBytes = storageManager.getAllocatableBytes(storageUuid);
                        hasSpace = contentLength <= allocatableBytes;
                        if (hasSpace) {
                            // allocateBytes asks the system to free cached data so that
                            // contentLength bytes are available on that volume before writing.
                            storageManager.allocateBytes(storageUuid, contentLength);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any IOException from the storage queries counts as too little space, so
                        // the download is abandoned.
                        hasSpace = noSpace;
                    }
                }

                if(!hasSpace) {
                    // Closing the wrapper also closes the network input channel beneath it.
                    progressChannel.close();
                    return false;
                }

                FileOutputStream stream = new FileOutputStream(file);
                FileChannel fileChannel = stream.getChannel();
                long position = 0L;
                // Above Android M one transferFrom call may copy the whole stream; otherwise each
                // call moves at most 8192 bytes, and the loop stops at the first call that moves
                // none.
                long chunkSize = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? Long.MAX_VALUE : 8192L;

                try {
                    while (true) {
                        long transferred = fileChannel.transferFrom(progressChannel, position, chunkSize);
                        if(transferred <= 0L) {
                            break;
                        }
                        position += transferred;
                    }
                } finally {
                    // The finally block closes both ends even when a read fails; the outer catch
                    // then returns false and leaves the partly written file on disk.
                    fileChannel.close();
                    stream.close();
                    progressChannel.close();
                }
                // Only an APK signed with this app's certificates is kept, otherwise it is deleted
                // and false is returned.
                if (!isSignedLikeThisApp(context, path)) {
                    file.delete();
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Wraps another channel and counts the bytes read through it, reporting percent and running
     * total after each positive read. Example: totalBytes 2000 with 500 bytes read gives 25.0; a
     * total of zero or less gives -1. The listener must be a DownloadListener, since read casts
     * it.
     */
    public static final class ProgressReadableChannel implements ReadableByteChannel {
        public ApkUpdateCheckService.ProgressListener listener;
        public long totalBytes;
        public long bytesRead;
        public ReadableByteChannel channel;

        public ProgressReadableChannel(ReadableByteChannel channel, long totalBytes, ApkUpdateCheckService.ProgressListener listener) {
            this.listener = listener;
            this.totalBytes = totalBytes;
            this.channel = channel;
        }

        @Override
        public void close() throws IOException {
            this.channel.close();
        }

        @Override
        public boolean isOpen() {
            return this.channel.isOpen();
        }

        @Override
        public int read(ByteBuffer buffer) throws IOException {
            int read = this.channel.read(buffer);
            if(read > 0) {
                this.bytesRead += read;
                double progress = totalBytes > 0 ? (double)this.bytesRead / (double)totalBytes * 100D: -1D;
                ((DownloadListener) this.listener).onProgress(this, progress, this.bytesRead);
            }

            return read;
        }
    }

    /**
     * Declares no methods; progress reaches the listener only through the DownloadListener cast in
     * ProgressReadableChannel.read.
     */
    public interface ProgressListener {
    }

    /**
     * Removes an unfinished download: a cached APK whose version can't be read.
     */
    public static void resetDownloadState() {
        // HostConfig.context is used instead of a parameter, so HostConfig must be set up before
        // this is called.
        File local = VersionCheckTask.cachedApkFile(HostConfig.context);
        if (local.exists() && getApkVersion(HostConfig.context, local.getPath()) == null) {
            AppUtil.d("ApkUpdateCheckService", "resetDownloadState: delete " + local.getPath());
            local.delete();
        }
    }

    /**
     * Returns null when the connection is null, when either key is missing, or on any network or
     * JSON exception. MessageFormat puts the ids into the query unencoded, and a null id appears
     * as "null".
     */
    public static LatestVersion fetchLatestVersion(String appId, String hostId) {
        AppUtil.d("ApkUpdateCheckService", "GetLatestVer: " + MessageFormat.format("https://updates.example/qualevio/get_link?app_id={0}&host_id={1}", appId, hostId));

        try {
            HttpURLConnection connection = AppUtil.openConnection(MessageFormat.format("https://updates.example/qualevio/get_link?app_id={0}&host_id={1}", appId, hostId));
            if (connection != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder body = new StringBuilder();

                String line;
                // Each line is added back with a newline, so the body reaches the JSON parser as
                // the server sent it.
                while((line = reader.readLine()) != null) {
                    body.append(line);
                    body.append("\n");
                }
                reader.close();

                String bodyString = body.toString();
                JSONObject jsonObject = new JSONObject(bodyString);

                if (!jsonObject.has("download_link") || !jsonObject.has("version")) {
                    return null;
                }

                return new LatestVersion(jsonObject.getString("download_link"), jsonObject.getString("version"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
