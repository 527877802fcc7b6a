/*
 * Gives FileDownloader empty start and stop methods, so subclasses override only the rest.
 */
package com.pelrorel.app.component.webview;

import com.pelrorel.app.core.FileDownloader;

public abstract class FileDownloaderAdapter implements FileDownloader {

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

}
