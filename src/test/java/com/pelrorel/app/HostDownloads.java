/*
 * Answers DownloadManager's two questions about a finished download for tests. The private
 * finished(id) gate is shared by both: it returns the request recorded by ShadowDownloadManager
 * only when its status is STATUS_SUCCESSFUL. Both queries therefore answer null for an unknown or
 * unfinished id.
 */
package com.pelrorel.app;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Plays the download service for a finished download, which Robolectric's DownloadManager
 * leaves out: the file's type (from its name) and its content Uri.
 */
@Implements(DownloadManager.class)
public class HostDownloads extends ShadowDownloadManager {

    private DownloadManager.Request finished(long id) {
        DownloadManager.Request request = getRequest(id);
        return request != null && Shadows.shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL ? request : null;
    }

    @Implementation
    protected String getMimeTypeForDownloadedFile(long id) {
        DownloadManager.Request request = finished(id);
        // The type comes from the destination's file extension: a destination ending in "app.apk"
        // gives "apk", which MimeTypeMap then looks up.
        return request == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(Shadows.shadowOf(request).getDestination().toString()));
    }

    @Implementation
    protected Uri getUriForDownloadedFile(long id) {
        return finished(id) == null ? null : ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), id);
    }
}
