/*
 * Fallback handler that accepts every URL and loads it in the given WebView.
 */
package com.pelrorel.app.component.webview;

import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.core.webview.WebViewURLHandler;

public class DefaultWebViewURLHandler implements WebViewURLHandler {

    /**
     * A shared single instance; the private constructor stops other instances from being made.
     */
    public static final DefaultWebViewURLHandler INSTANCE = new DefaultWebViewURLHandler();
    private DefaultWebViewURLHandler() {
    }

    @Override
    public boolean canHandle(String url) {
        return true;
    }

    @Override
    public boolean handle(WebViewComponent webView, String url) {

        webView.loadUrl(url);
        return true;
    }
}
