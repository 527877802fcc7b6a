/*
 * Routes a URL through an ordered list of WebViewURLHandler objects until one of them claims it.
 * SystemWebViewWrapper builds one chain during setup and calls handle for every page navigation.
 */
package com.pelrorel.app.component.webview;

import com.pelrorel.app.component.LifeCycleComponentAdapter;
import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.core.webview.WebViewURLHandler;

import java.util.List;

public class URLHandlerExecutionChain extends LifeCycleComponentAdapter {
    private List<WebViewURLHandler> urlHandlerList;

    public URLHandlerExecutionChain(List<WebViewURLHandler> urlHandlerList) {
        this.urlHandlerList = urlHandlerList;
    }

    public void setUrlHandlerList(List<WebViewURLHandler> urlHandlerList) {
        this.urlHandlerList = urlHandlerList;
    }

    /**
     * Handlers are tried in list order. A handler whose canHandle is true but whose handle returns
     * false lets the next one try. A null url, or no handler succeeding, does nothing, and a
     * non-null url needs a non-null list.
     */
    public void handle(WebViewComponent webView, String url) {
        if (url != null) {
            for (WebViewURLHandler urlHandler :
                    urlHandlerList) {
                if (urlHandler.canHandle(url)) {
                    if (urlHandler.handle(webView, url)) {
                        return;
                    }
                }
            }
        }
    }
}
