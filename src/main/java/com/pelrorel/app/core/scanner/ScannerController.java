package com.pelrorel.app.core.scanner;

import android.content.Context;
import android.content.IntentFilter;

import com.pelrorel.app.constants.ManufactureConstants;
import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.LifeCycleComponent;
import com.pelrorel.app.receiver.ScannerResultReceiver;

/**
 * Listens for barcode-scan broadcasts while running. start registers a ScannerResultReceiver,
 * built around the given callback, for the two scanner broadcast actions in ManufactureConstants.
 * stop unregisters it. Registration uses the context inherited from ContextContainer, so stop must
 * be called on that same context's lifetime to unregister it.
 */
public class ScannerController extends ContextContainer implements LifeCycleComponent {

    /**
     * Set once registration is done, so repeated start calls register only one receiver.
     */
    private volatile boolean init = false;

    private ScannerResultReceiver scannerResultReceiver;
    private final ScannerResultCallback scannerResultCallback;

    public ScannerController(Context context, ScannerResultCallback scannerResultCallback) {
        super(context);
        this.scannerResultCallback = scannerResultCallback;
    }

    @Override
    public void start() {
        init();
    }

    private void init() {
        if (!init) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ManufactureConstants.SEUIC_SCANNER_BROADCAST_ACTION);
            intentFilter.addAction(ManufactureConstants.NEWLAND_SCANNER_BROADCAST_ACTION);
            initScannerReceiver(intentFilter);
            init = true;
        }
    }

    private void initScannerReceiver(IntentFilter filter) {
        scannerResultReceiver = new ScannerResultReceiver(scannerResultCallback);
        context.registerReceiver(scannerResultReceiver, filter);
    }

    @Override
    public void stop() {
        // Nulling the receiver after unregistering makes a second stop a no-op instead of an
        // unregister call for a receiver that is not registered.
        if (scannerResultReceiver != null) {
            context.unregisterReceiver(scannerResultReceiver);
            scannerResultReceiver = null;
        }
    }
}
