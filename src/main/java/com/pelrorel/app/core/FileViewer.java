/*
 * Opens content, given as a File or a Uri, by its extension.
 */
package com.pelrorel.app.core;

import android.net.Uri;

import java.io.File;

public interface FileViewer {
    void open(File file, String fileExt);

    void open(Uri uri, String fileExt);
}
