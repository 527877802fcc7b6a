/*
 * Derives a download file name from a URL, content disposition and MIME type with Android's
 * URLUtil.guessFileName. It then trims long names and adds an optional prefix.
 */
package com.pelrorel.app.component.webview;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.pelrorel.app.core.webview.FileNameResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class DefaultFileNameResolver implements FileNameResolver {
    /**
     * Prepended to every resolved name when non-empty; null (from the no-argument constructor) and
     * empty both mean no prefix.
     */
    private final String prefix;

    public DefaultFileNameResolver() {
        this(null);
    }

    public DefaultFileNameResolver(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String resolve(String url, String contentDisposition, String mimeType) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        String finalName = processFileName(url, fileName);

        if (!TextUtils.isEmpty(prefix)) {
            finalName = prefix + finalName;
        }

        return finalName;
    }

    private String processFileName(String url, String fileName) {
        // Names over 32 characters keep only what follows their first 32, so a 40-character name
        // keeps its last 8. A name of exactly 32 characters is returned unchanged.
        if (fileName.length() > 32) {
            return fileName.substring(32);
        } else {
            return fileName;
        }
    }

    @SuppressWarnings("unused")
    private String processFileNameV1(String url, String fileName) {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);


        if (fileExtension == null) {
            int lastIndexOfDot = fileName.lastIndexOf(".");
            if (lastIndexOfDot != -1) {
                fileExtension = fileName.substring(lastIndexOfDot);
            }
        }

        return encodeBase64String(fileName).replace(File.separator, "").replace("=", "") + "." + fileExtension;
    }

    private String encodeBase64String(String str) {
        return new String(Base64.encode(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
