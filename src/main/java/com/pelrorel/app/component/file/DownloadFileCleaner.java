/*
 * Deletes expired files from the top level of the public Downloads folder. Only entries accepted
 * by the given filter are checked. A file is expired when at least the ExpireSetting span has
 * passed since its last modification, 30 days by default. Each call scans once and logs each
 * checked file's date and the result of each delete.
 */
package com.pelrorel.app.component.file;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.pelrorel.app.core.ContextContainer;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DownloadFileCleaner extends ContextContainer {

    public static final String TAG = "FileClean";
    private final FileFilter fileFilter;
    private ExpireSetting expireSetting;

    public DownloadFileCleaner(Context context, FileFilter fileFilter, ExpireSetting expireSetting) {
        super(context);

        // Java assertions are normally off at runtime, so these lines do not stop null arguments.
        assert fileFilter != null;
        assert expireSetting != null;

        this.fileFilter = fileFilter;
        this.expireSetting = expireSetting;
    }

    public void clean() {

        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        long now = new Date().getTime();

        // With the defaults this is 30 days, which is 2,592,000,000 ms.
        long expireMillSeconds = expireSetting.toMillSeconds();


        // The formatter is used only for the log lines below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

        // 过滤目录获取文件
        File[] files = downloadDir.listFiles(fileFilter);

        // 目录不存在或无法读取
        if (files == null) {
            return;
        }

        for (File file : files) {

            // lastModified returns 0 when the time cannot be read, which makes the file look
            // expired.
            long lastModified = file.lastModified();

            Date lastModifiedDate = new Date(lastModified);
            Log.i(TAG, "File lastModifiedDate :" + simpleDateFormat.format(lastModifiedDate));

            // 已经过期了
            // TODO 改为后台线程, 判断过期时间是否大于一天，是的话扫描一次, 否刚启动扫描下
            if (now - lastModified >= expireMillSeconds) {
                // A failed delete, such as on a non-empty folder that passes the filter, is only
                // logged.
                boolean delete = file.delete();
                Log.i(TAG, "Expire file:" + file.getName() + ", delete:" + delete);
            }

        }

    }


    /**
     * Expiry span with defaults of 30 days; either part can be changed before clean runs.
     */
    public static class ExpireSetting {
        private TimeUnit timeUnit = TimeUnit.DAYS;
        private long duration = 30;

        public void setTimeUnit(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long toMillSeconds() {
            // TimeUnit.convert saturates at Long.MAX_VALUE on overflow, so no file then expires. A
            // negative duration marks every file expired.
            return TimeUnit.MILLISECONDS.convert(duration, timeUnit);
        }
    }
}
