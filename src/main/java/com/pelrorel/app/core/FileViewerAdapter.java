/*
 * Turns a File into a file Uri and forwards it, so subclasses implement only the Uri overload.
 */
package com.pelrorel.app.core;

import android.net.Uri;

import java.io.File;

/**
 * 默认实现
 */

public abstract class FileViewerAdapter implements FileViewer {
    @Override
    public void open(File file, String fileExt) {
        open(Uri.fromFile(file), fileExt);
    }
}
