package com.pelrorel.app.core.webview;

/**
 * canHandle decides whether a URL applies; handle processes that URL with the component.
 */
public interface WebViewURLHandler {
    boolean canHandle(String url);

    boolean handle(WebViewComponent webViewComponent, String url);
}
