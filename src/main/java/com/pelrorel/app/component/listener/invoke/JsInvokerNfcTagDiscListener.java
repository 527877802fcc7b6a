/*
 * Passes each NFC tag read result to the page by serialising the ReadTagResponse to JSON and
 * calling nfcTagRead with it.
 */
package com.pelrorel.app.component.listener.invoke;

import com.pelrorel.app.core.js.JsInvoker;
import com.pelrorel.app.core.nfc.NfcTagDiscoveryListener;
import com.pelrorel.app.core.nfc.ReadTagResponse;
import com.pelrorel.app.utils.JsonUtils;

/**
 * NFC标签读取后通知JS
 */
public class JsInvokerNfcTagDiscListener implements NfcTagDiscoveryListener {

    /**
     * Name of the page function that receives the JSON text.
     */
    private static final String JS_INVOKE_METHOD = "nfcTagRead";

    private final JsInvoker jsInvoker;

    public JsInvokerNfcTagDiscListener(JsInvoker jsInvoker) {
        this.jsInvoker = jsInvoker;
    }


    @Override
    public void onTagRead(ReadTagResponse readTagResponse) {
        jsInvoker.callJsMethod(JS_INVOKE_METHOD, JsonUtils.toJsonString(readTagResponse));
    }
}
