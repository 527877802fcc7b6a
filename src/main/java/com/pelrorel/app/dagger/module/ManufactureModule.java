/*
 * Builds the activity-scoped RFID and scanner controllers from the Context given to the
 * constructor. Both methods take the JsInvoker from the graph and wrap it, in a
 * JsInvokeInventoryTagListener or a JsInvokeScannerResultCallback, so each controller receives the
 * invoker only inside that wrapper.
 */
package com.pelrorel.app.dagger.module;

import android.content.Context;

import com.pelrorel.app.component.listener.invoke.JsInvokeInventoryTagListener;
import com.pelrorel.app.component.listener.invoke.JsInvokeScannerResultCallback;
import com.pelrorel.app.core.js.JsInvoker;
import com.pelrorel.app.core.rfid.RFIDModuleController;
import com.pelrorel.app.core.scanner.ScannerController;
import com.pelrorel.app.dagger.ActivityScope;

import dagger.Provides;

@dagger.Module
public class ManufactureModule {

    private final Context context;

    public ManufactureModule(Context context) {
        this.context = context;
    }

    @ActivityScope
    @Provides
    RFIDModuleController initRfidModuleController(JsInvoker jsInvoker) {
        return new RFIDModuleController(context, new JsInvokeInventoryTagListener(jsInvoker));
    }

    @ActivityScope
    @Provides
    ScannerController scannerController(JsInvoker jsInvoker) {
        return new ScannerController(context, new JsInvokeScannerResultCallback(jsInvoker));
    }

}
