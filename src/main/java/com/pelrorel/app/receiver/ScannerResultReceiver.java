/*
 * Forwards each broadcast it receives, with its context and intent, to the callback given at
 * construction; when that callback is null, it only writes a debug log line.
 */
package com.pelrorel.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrorel.app.core.scanner.ScannerResultCallback;

/**
 * @Description 接收扫描器回调的数据，并设置回调函数逻辑
 */

public class ScannerResultReceiver extends BroadcastReceiver{
    private final ScannerResultCallback scannerResultCallback;

    public ScannerResultReceiver(ScannerResultCallback scannerResultCallback) {
        this.scannerResultCallback = scannerResultCallback;
    }

    /**
     * 在扫描器接收数据时，进行回调
     * 回调方法由{@link ScannerResultCallback} 自定义完成
     * @param context 上下文
     * @param intent 意图
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The callback is fixed at construction and may be null.
        if (scannerResultCallback != null) {
            scannerResultCallback.callback(context,intent);
        } else {
            Log.d("COMMON", "receive scanner data");
        }
    }
}
