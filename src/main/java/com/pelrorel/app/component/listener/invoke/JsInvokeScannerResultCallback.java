/*
 * Turns a scanner broadcast into a call to the page's scan callback, with the intent action
 * choosing how the barcode is read. One vendor's data extra is forwarded as is, while the other's
 * barcode is forwarded only when its scan state is not "fail". Any other action sends the text
 * "unknown scanner" to the same callback.
 */
package com.pelrorel.app.component.listener.invoke;

import android.content.Context;
import android.content.Intent;

import com.pelrorel.app.constants.ManufactureConstants;
import com.pelrorel.app.core.js.JsInvoker;
import com.pelrorel.app.core.scanner.ScannerResultCallback;

/**
 * 扫描结果解析完成后通知前端
 */
public class JsInvokeScannerResultCallback implements ScannerResultCallback {

    /**
     * Must match the page's JS function name exactly as spelled here.
     */
    private static final String H5_SCAN_CALLBACK_FUNC_V1 = "andriodCallBack";

    private final JsInvoker jsInvoker;

    public JsInvokeScannerResultCallback(JsInvoker jsInvoker) {
        this.jsInvoker = jsInvoker;
    }

    @Override
    public void callback(Context context, Intent intent) {
        if (ManufactureConstants.SEUIC_SCANNER_BROADCAST_ACTION.equals(intent.getAction())) {
            String qrBarcodeParseResult = intent.getStringExtra(ManufactureConstants.SEUIC_SCANNER_SCANNERDATA);
            jsInvoker.callJsMethod(H5_SCAN_CALLBACK_FUNC_V1, qrBarcodeParseResult);
        } else if (ManufactureConstants.NEWLAND_SCANNER_BROADCAST_ACTION.equals(intent.getAction())) {
            String res = intent.getStringExtra(ManufactureConstants.NEWLAND_SCANNER_SCAN_STATE);
            // A failed scan sends nothing, so the page gets no callback at all for it; a missing
            // state extra counts as not failed.
            if (!"fail".equals(res)) {
                String qrBarcodeParseResult = intent.getStringExtra(ManufactureConstants.NEWLAND_SCANNER_SCAN_BARCODE_1);
                jsInvoker.callJsMethod(H5_SCAN_CALLBACK_FUNC_V1, qrBarcodeParseResult);
            }
        } else {
            // 发送不支持的提示
            jsInvoker.callJsMethod(H5_SCAN_CALLBACK_FUNC_V1, "unknown scanner");
        }

    }
}
