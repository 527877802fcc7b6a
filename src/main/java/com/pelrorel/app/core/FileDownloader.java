/*
 * Startable and stoppable component that saves a URL under a directory and file name.
 */
package com.pelrorel.app.core;

public interface FileDownloader extends LifeCycleComponent {

    void download(String fileUrl, String fileDir, String fileName);
}
