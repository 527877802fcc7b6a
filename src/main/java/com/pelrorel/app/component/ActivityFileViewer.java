/*
 * Opens an attachment by starting a configured activity class with the file in an extra. A Uri
 * goes under FILE_URI and a File under FILE_PATH. TbsX5FileViewActivity reads these same keys and
 * prefers FILE_URI.
 */
package com.pelrorel.app.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.FileViewer;

import java.io.File;

/**
 * 基于指定的activity实现附件的打开
 */
public class ActivityFileViewer extends ContextContainer implements FileViewer {

    /**
     * Extra keys shared with the receiving activity; each open call sets only one of them.
     */
    public static final String FILE_URI = "fileUri";
    public static final String FILE_PATH = "filePath";

    private final Class activityClass;

    public ActivityFileViewer(Context context, Class activityClass) {
        super(context);

        this.activityClass = activityClass;
    }

    @Override
    public void open(Uri fileUri, String mimeType) {

        Intent intent = new Intent(context, activityClass);
        intent.putExtra(FILE_URI, fileUri);

        // Lets the started activity read the passed content Uri with this app's read access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(intent);
    }

    @Override
    public void open(File downloadFile, String type) {

        Intent intent = new Intent(context, activityClass);
        // File is Serializable, so the receiver must read it back with getSerializableExtra.
        intent.putExtra(FILE_PATH, downloadFile.getAbsoluteFile());

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(intent);
    }

}
