/*
 * Turns native calls into javascript: URLs and loads them into the wrapped web view, either right
 * away or through the view's post queue. callBack builds a call to
 * windowNativeBridge.nativeCallback with three single-quoted arguments, each escaped by escapeJs.
 * callJsMethod wraps one escaped argument, and both it and callJs always post.
 */
package com.pelrorel.app.core.js;

import com.pelrorel.app.core.webview.WebViewComponent;

public class DefaultJsInvoker implements JsInvoker {


    private final WebViewComponent webView;

    public DefaultJsInvoker(WebViewComponent webView) {
        this.webView = webView;
    }


    @Override
    public void callBack(String functionName, String id, String result, boolean doPost) {
        Runnable jsCallRunnable = new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:windowNativeBridge.nativeCallback('%s','%s','%s')",
                        escapeJs(functionName), escapeJs(id), escapeJs(result)));
            }
        };

        // With doPost true the load is queued through the component's post; with false it runs on
        // the calling thread.
        if (doPost) {
            webView.post(jsCallRunnable);
        } else {
            jsCallRunnable.run();
        }
    }

    @Override
    public void callJsMethod(String functionName, String param) {
        // A null param becomes an empty argument. For example, callJsMethod("f", null) gives f('')
        // and a param of it's gives f('it\'s').
        String methodCallScript = String.format("%s('%s')", functionName,
                param == null ? "" : escapeJs(param));
        callJs(methodCallScript);
    }

    // 转义后可安全放入单引号 JS 字符串; null stays null, which formats as the text null
    public static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    @Override
    public void callJs(final String script) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + script);
            }
        });
    }
}
