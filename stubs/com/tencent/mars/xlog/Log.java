/*
 * Stand-in for Tencent Mars xlog (a native logging library that no registry serves): each line
 * goes to android.util.Log and is appended, as plain text, to the day's file
 * <external storage>/mars/log/MarsXlog_<yyyyMMdd>.xlog that LogUploadService uploads.
 */
package com.tencent.mars.xlog;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Log {

    private static Writer writer;
    private static File writerFile;

    private Log() {
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
        append("V", tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
        append("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        append("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        append("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        append("E", tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
        append("E", tag, msg + '\n' + android.util.Log.getStackTraceString(t));
    }

    /**
     * Writes the buffered lines to the file.
     */
    public static synchronized void appenderFlush(boolean isSync) {
        // isSync is ignored: the writer is flushed on the calling thread either way, whereas Mars
        // xlog's appenderFlush uses it to choose a synchronous or an asynchronous flush.
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                android.util.Log.w("xlog", "flush failed", e);
            }
        }
    }

    private static synchronized void append(String level, String tag, String msg) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(now);
        File file = new File(Environment.getExternalStorageDirectory(), "mars/log/MarsXlog_" + day + ".xlog");
        try {
            // a new day (or another storage) starts a new file
            if (writer == null || !file.equals(writerFile)) {
                if (writer != null) {
                    writer.close();
                }
                if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
                    return;
                }
                writer = new FileWriter(file, true);
                writerFile = file;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE).format(now);
            writer.write(time + ' ' + level + '/' + tag + ": " + msg + '\n');
        } catch (IOException e) {
            android.util.Log.w("xlog", "append failed", e);
        }
    }
}
