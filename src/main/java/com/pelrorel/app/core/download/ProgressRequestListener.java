/*
 * Callback for upload progress: bytes written so far, total length, and whether writing is done.
 */
package com.pelrorel.app.core.download;

public interface ProgressRequestListener{
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
