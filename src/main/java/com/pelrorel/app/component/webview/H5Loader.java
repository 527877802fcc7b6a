/*
 * Chooses the first page for the WebView. It uses a remote URL from app settings first, then
 * h5/index.html under the storage work directory, then the copy bundled in the APK assets.
 */
package com.pelrorel.app.component.webview;

import android.text.TextUtils;

import com.pelrorel.app.component.file.Storage;
import com.pelrorel.app.constants.AppConstants;
import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.dagger.ComponentHolder;

import java.io.File;

/**
 * 前端H5加载器，负责初始加载前端H5页面
 */
public class H5Loader {
    private final WebViewComponent webView;

    public H5Loader(WebViewComponent webView) {
        this.webView = webView;
    }

    /**
     * 加载H5页面
     */
    public void loadUrl() {
        // A non-empty setting wins over any local file.
        String remoteH5 = ComponentHolder.getAppComponent().appEnvironment().getProperty(AppConstants.REMOTE_H5_SETTING);
        if (!TextUtils.isEmpty(remoteH5)) {
            webView.loadUrl(remoteH5);
        } else {
            Storage storage = ComponentHolder.getAppComponent().getStorage();
            File rootPath = storage.getWorkDir();
            // Gives workDir/h5/index.html; with no work directory the path stays empty and the
            // existence check is skipped.
            String indexFilePath = rootPath == null ? "" : rootPath.getAbsolutePath() + File.separatorChar + "h5" + File.separatorChar + "index.html";
            if (rootPath != null && new File(indexFilePath).exists()) {
                webView.loadUrl("file://" + indexFilePath);
            } else {
                storage.getApkVersionNumber("0.1.0.0");
                storage.getApkVersionNumber("0.1.0.0");
                // The bundled fallback, used when there is neither a remote URL nor a local copy.
                webView.loadUrl("file:///android_asset/h5/index.html");
            }
        }
    }

}
