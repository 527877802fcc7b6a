package com.pelrorel.app.component.webview;

import android.webkit.MimeTypeMap;

import com.pelrorel.app.constants.AppConstants;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.core.webview.FileNameResolver;
import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.core.webview.WebViewURLHandler;
import com.pelrorel.app.utils.FileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FileViewURLHandler implements WebViewURLHandler {
    private final FileNameResolver fileNameResolver;
    private final FileViewer fileViewer;
    /**
     * Pages and web resources: canHandle returns false for URLs ending in these extensions, so
     * they load in the WebView. Entries must be lower case because the suffix is lowered before
     * lookup.
     */
    private Set<String> ignoreFileTypes = new HashSet<>();

    public FileViewURLHandler(
            FileNameResolver fileNameResolver,
            FileViewer fileViewer) {

        ignoreFileTypes.add("html");
        ignoreFileTypes.add("htm");


        ignoreFileTypes.add("css");
        ignoreFileTypes.add("json");


        ignoreFileTypes.add("txt");
        ignoreFileTypes.add("woff");
        ignoreFileTypes.add("ttf");

        ignoreFileTypes.add("svg");
        ignoreFileTypes.add("eot");
        ignoreFileTypes.add("jpg");
        ignoreFileTypes.add("jpeg");
        ignoreFileTypes.add("png");
        ignoreFileTypes.add("bmp");
        ignoreFileTypes.add("gif");

        this.fileNameResolver = fileNameResolver;
        this.fileViewer = fileViewer;
    }

    public void customizeIgnoreFileType(Set<String> ignoreFileTypes) {

    }

    public void customizeSupportFileType(Set<String> supportFileTypes) {

    }

    public void addIgnoreFileType(Set<String> ignoreFileTypes) {

    }

    @Override
    public boolean canHandle(String url) {
        boolean result = false;

        if (url != null) {
            // The suffix is everything after the last dot of the whole URL, query included, e.g.
            // "a.png?v=1" gives "png?v=1", which does not match. URLs with no dot, or ending in a
            // dot, are rejected.
            int lastDotIndex = url.lastIndexOf(".");

            if (lastDotIndex != -1) {
                if (lastDotIndex != url.length() - 1) {
                    String suffix = url.substring(lastDotIndex + 1);
                    result = !ignoreFileTypes.contains(suffix.toLowerCase());

                }
            }
        }

        return result;
    }

    @Override
    public boolean handle(WebViewComponent webView, String url) {
        // Looks for a saved copy under pelrorel/ using the resolver's name. The disposition and
        // MIME type are passed as null, so only the URL informs the name.
        String fileName = fileNameResolver.resolve(url, null, null);
        File downloadFile = FileUtils.getDownloadFile(AppConstants.DOWNLOAD_SUB_DIR_NAME + File.separator + fileName);

        // Returns true after opening an existing local copy. Without one it returns false, so the
        // chain goes on and the WebView downloads the file.
        if (downloadFile.exists()) {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(downloadFile.getAbsolutePath());
            // This can be null for an unknown extension and is passed to the viewer as is.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

            fileViewer.open(downloadFile, mimeType);

            return true;
        } else {
            return false;
        }
    }
}
