/*
 * Forwards RFID inventory reads to the web page: for each read it takes the tag's combined EPC/TID
 * string, logs it with the count, and passes it to a JS function; reads reported as new go to a
 * second function.
 */
package com.pelrorel.app.component.listener.invoke;

import android.content.Context;

import com.pelrorel.app.core.js.JsInvoker;
import com.pelrorel.app.core.rfid.RFIDDataHolder;
import com.pelrorel.app.core.rfid.RFIDModuleController;
import com.supoin.rfidservice.sdk.ModuleController;
import com.tencent.mars.xlog.Log;

/**
 * 通知JS: 标签inventory时执行的回调
 */
public class JsInvokeInventoryTagListener implements RFIDModuleController.InventoryTagListener {


    /**
     * Names of the page functions to call; onRead uses the first and onReadNew the second, and
     * each receives only the EPC/TID string.
     */
    public static final String RFID_TAG_READ = "rfidTagRead";
    public static final String RFID_TAG_READ_NEW = "rfidTagReadNew";

    private final JsInvoker jsInvoker;

    public JsInvokeInventoryTagListener(JsInvoker jsInvoker) {
        this.jsInvoker = jsInvoker;
    }


    @Override
    public void onRead(ModuleController moduleController, RFIDDataHolder data, Context context) {
        String epcTidString = data.getEpcTidAsString();
        // The count is only logged; it is never passed to JS.
        Log.d("inventoryTagRead", epcTidString + "count:" + data.getCount());
        jsInvoker.callJsMethod(RFID_TAG_READ, epcTidString);
    }

    @Override
    public void onReadNew(ModuleController moduleController, RFIDDataHolder data, Context context) {
        String epcTidString = data.getEpcTidAsString();
        Log.d("inventoryNewTagRead", epcTidString + "count:" + data.getCount());
        jsInvoker.callJsMethod(RFID_TAG_READ_NEW, epcTidString);
    }
}
