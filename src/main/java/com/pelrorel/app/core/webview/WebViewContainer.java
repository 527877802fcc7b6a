package com.pelrorel.app.core.webview;

/**
 * Gives access to the WebViewComponent it holds.
 */
public interface WebViewContainer {
    WebViewComponent getView();
}
