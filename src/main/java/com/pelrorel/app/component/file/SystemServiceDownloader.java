/*
 * Downloads URLs with the Android DownloadManager into a subfolder of the public Downloads folder.
 * When a download succeeds it opens the result with the injected FileViewer. Two maps form a
 * matching pair, name to id and id to name: both are filled in download and both are cleared in
 * the receiver. While a name is in those maps, a second download of the same name is refused.
 * start creates the subfolder and registers the completion receiver, and stop unregisters it, so
 * download results are acted on only between the two.
 */
package com.pelrorel.app.component.file;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.pelrorel.app.constants.AppConstants;
import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.FileDownloader;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.core.webview.FileNameResolver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SystemServiceDownloader extends ContextContainer implements FileDownloader {

    private static final String TAG = "SystemDownloader";
    /**
     * Keyed by resolved file name; a name stays here from enqueue until its completion broadcast
     * arrives.
     */
    private final Map<String, Long> fileDownloadIdMap;
    /**
     * Inverse of the map above, so the receiver can find the name from the broadcast's id.
     */
    private final Map<Long, String> downloadIdFileNameMap;
    /**
     * Created once here; start registers it and stop unregisters it.
     */
    private DownloadCompleteReceiver receiver;

    private FileNameResolver fileNameResolver;

    private FileViewer fileViewer;


    public SystemServiceDownloader(Context context, FileNameResolver fileNameResolver, FileViewer fileViewer) {
        super(context);

        this.receiver = new DownloadCompleteReceiver();

        this.fileDownloadIdMap = new HashMap<>();
        this.downloadIdFileNameMap = new HashMap<>();

        this.fileNameResolver = fileNameResolver;
        this.fileViewer = fileViewer;

    }

    private static DownloadManager getDownloadManager(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assert downloadManager != null;
        return downloadManager;
    }

    @Override
    public void download(String url, String contentDisposition, String mimeType) {
        // The resolved name is both the duplicate-check key and the saved file name.
        String fileName = fileNameResolver.resolve(url, contentDisposition, mimeType);

        // Different URLs that resolve to the same name are blocked in the same way until the first
        // download ends.
        if (fileDownloadIdMap.containsKey(fileName)) { // 文件正在下载
            Toast.makeText(context, "文件正在下载.请稍后", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "开始下载文件:" + fileName, Toast.LENGTH_SHORT).show();
            long downloadId = downloadBySystem(url, fileName, contentDisposition, mimeType);

            // Both maps are filled only after enqueue returns an id.
            fileDownloadIdMap.put(fileName, downloadId);
            downloadIdFileNameMap.put(downloadId, fileName);
        }
    }


    /**
     * Downloads run only over Wi-Fi and land in Download/pelrorel under the resolved name; start()
     * creates that folder. Completion broadcasts carry the returned id.
     */
    @SuppressLint("ObsoleteSdkInt")
    private long downloadBySystem(String url, String fileName, String contentDisposition, String mimeType) {

        // 指定下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 不允许使用计费流量下载
        request.setAllowedOverMetered(false);
        // 设置在下载UI中不显示，意味着下载无UI可见
        request.setVisibleInDownloadsUi(false);
        // 设置使用漫游流量进行下载
        request.setAllowedOverRoaming(true);
        // 设置下载网络类型，仅允许WiFi下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // 设置下载文件保存的路径和文件名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, AppConstants.DOWNLOAD_SUB_DIR_NAME + File.separator + fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
        }

        DownloadManager downloadManager = getDownloadManager(context);
        // enqueue returns the id that later completion broadcasts and queries use.
        return downloadManager.enqueue(request);
    }

    /* 取消当前的任务 */
    private void clearCurrentTask(long downloadId) {
        // 调用remove方法取消下载
        try {

            DownloadManager downloadManager = getDownloadManager(context);
            // DownloadManager.remove cancels the download and deletes its file; an unknown id ends
            // in the caught exception.
            downloadManager.remove(downloadId);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void start() {

        File extDownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        File downloadFileDir = new File(extDownloadDir, AppConstants.DOWNLOAD_SUB_DIR_NAME);

        if (!downloadFileDir.exists()) {
            // mkdir creates only the subfolder, so it fails when the Downloads folder itself is
            // missing; that is only logged.
            boolean mkdir = downloadFileDir.mkdir();

            if (!mkdir) {
                Log.w(TAG, "创建下载目录失败: " + downloadFileDir.getAbsolutePath());
            }
        }

        // 注册监听下载完成广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // ACTION_DOWNLOAD_COMPLETE is the only action in the filter, so the receiver handles
        // completion broadcasts alone.
        context.registerReceiver(receiver, intentFilter);

    }

    @Override
    public void stop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so stop
        // must follow a start.
        context.unregisterReceiver(receiver);
    }


    /**
     * 通过query查询下载状态
     *
     * @return 下载状态，查询不到时返回-1
     */
    private int getDownloadStatus(DownloadManager downloadManager, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        // The query finds at most the one download with this id.
        Cursor c = downloadManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                    return c.getInt(columnIndex);
                }
            } finally {
                // The cursor is closed in finally, even when the status is returned from inside
                // the try.
                c.close();
            }
        }

        // No row, for example after the download was removed or for id -1, gives -1, which never
        // equals STATUS_SUCCESSFUL.
        return -1;
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (intent != null) {

                DownloadManager downloadManager = getDownloadManager(context);

                // An intent with no id extra gives -1, so nothing is opened for it.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.i(TAG, "onReceive downloadId:" + downloadId);

                int status = getDownloadStatus(downloadManager, downloadId);

                // Any end, failed or cancelled too, frees the file name for a new download. For an
                // id not started here the name lookup yields null and HashMap.remove accepts it.
                String removeFileName = downloadIdFileNameMap.remove(downloadId);
                fileDownloadIdMap.remove(removeFileName);

                // Only successful downloads are opened, including one not started here.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {

                    // 下载完成状态

                    /* 下载完成后，打开文件 */
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                        String type = downloadManager.getMimeTypeForDownloadedFile(downloadId);


                        // The Uri can be null when the downloaded file is no longer available, and
                        // then nothing is opened.
                        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);

                        if (uri != null) {

                            // The viewer opens the file with its own context, not the receiver's.
                            fileViewer.open(uri, type);
                        }
                    }
                }

            }

        }
    }

}
