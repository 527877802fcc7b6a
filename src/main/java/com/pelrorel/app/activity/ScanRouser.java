package com.pelrorel.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelrorel.app.core.js.JsEvent;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * Starts the QR capture screen for a JS event and hands the decoded text to handleScanResult.
 */
public abstract class ScanRouser extends BaseActivity {

    public static final int REQUEST_QRCODE = 11;

    /**
     * The event that asked for the scan; its method and caller id address the answer.
     */
    protected JsEvent jsEvent;

    void startQrcode(JsEvent jsEvent) {
        this.jsEvent = jsEvent;
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_QRCODE);
    }

    protected abstract void handleScanResult(String scanResult);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_QRCODE || data == null || data.getExtras() == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
            handleScanResult(bundle.getString(CodeUtils.RESULT_STRING));
        }
    }
}
