package com.pelrorel.app.core.webview;

/**
 * Works out a file name from a URL, a content disposition and a MIME type.
 */
public interface FileNameResolver {
    String resolve(String url, String contentDisposition, String mimeType);
}
