package com.pelrorel.app.core.scanner;

import android.content.Context;
import android.content.Intent;

/**
 * Receives a context and an intent; ScannerController gives it to each ScannerResultReceiver it
 * creates.
 */
public interface ScannerResultCallback {
    void callback(Context context, Intent intent);
}
