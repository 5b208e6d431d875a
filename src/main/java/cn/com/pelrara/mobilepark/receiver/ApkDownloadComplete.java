/*
 * Receives download-complete broadcasts and starts the package installer for the one download
 * whose id was stored with setDownLoadID. onReceive checks the action and the id, queries
 * DownloadManager for that entry and, when its status is successful, passes the local file to
 * installApk. It then clears the stored id whatever the outcome, so later broadcasts for that id
 * are ignored. isDownloaded and installApk are static helpers that work without the receiver.
 */
package cn.com.pelrara.mobilepark.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

/**
 * 新版本安装包下载完成（DownloadManager.ACTION_DOWNLOAD_COMPLETE）后打开安装界面。
 * 只处理 setDownLoadID 记下的那一个下载。
 */
public class ApkDownloadComplete extends BroadcastReceiver {
    private static final String TAG = ApkDownloadComplete.class.getSimpleName();
    /**
     * Static, so it lives only as long as the process; -1 means no download is awaited.
     */
    private static long downLoadID = -1;

    public static void setDownLoadID(long id) {
        downLoadID = id;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // -1 is both the extra's default and the "none" marker, so a broadcast without an id, or
        // one arriving with no pending download, stops here.
        if (id == -1 || id != downLoadID) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // moveToFirst fails when the entry no longer exists; a failed, paused or pending
            // download is not installed.
            if (c != null && c.moveToFirst()
                    && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (localUri != null) {
                    // getPath keeps only the path part of the URI that DownloadManager reports.
                    installApk(context, new File(Uri.parse(localUri).getPath()));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        downLoadID = -1;
    }

    /** Whether the file is a downloaded APK of this app at the given version, so it can be installed as it is. */
    public static boolean isDownloaded(Context context, File file, String versionName) {
        // getPackageArchiveInfo parses the archive and returns null when it cannot be read;
        // String.valueOf keeps a null versionName from throwing.
        PackageInfo apkInfo = file.exists()
                ? context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0) : null;
        return apkInfo != null && context.getPackageName().equals(apkInfo.packageName)
                && String.valueOf(versionName).equals(apkInfo.versionName);
    }

    public static void installApk(Context context, File file) {
        if (file == null || !file.exists()) {
            Log.w(TAG, "[installApk]file not found");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may be a receiver's context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "[installApk]", e);
                return;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
