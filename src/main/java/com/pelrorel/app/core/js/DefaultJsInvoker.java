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
                        functionName, id, result));
            }
        };

        if (doPost) {
            webView.post(jsCallRunnable);
        } else {
            jsCallRunnable.run();
        }
    }

    @Override
    public void callJsMethod(String functionName, String param) {
        String methodCallScript = String.format("%s('%s')", functionName,
                param == null ? "" : param.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n"));
        callJs(methodCallScript);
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
