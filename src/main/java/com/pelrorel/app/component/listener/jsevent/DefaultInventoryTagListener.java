/*
 * Inventory listener that only logs: for each read, new or not, it logs the tag's EPC/TID, EPC and
 * TID, then every entry of the controller's tag list as epcTid,pc lines in one message. The single
 * instance is created when the class loads, and the private constructor keeps it the only one.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.content.Context;
import android.util.Log;

import com.pelrorel.app.core.rfid.RFIDDataHolder;
import com.pelrorel.app.core.rfid.RFIDModuleController;
import com.supoin.rfidservice.sdk.ModuleController;

import java.util.Map;

public class DefaultInventoryTagListener implements RFIDModuleController.InventoryTagListener {

    public static final String TAG = "defaultInvTagListener";

    public static DefaultInventoryTagListener INSTANCE;

    static {
        INSTANCE = new DefaultInventoryTagListener();
    }

    private DefaultInventoryTagListener() {
    }

    @Override
    public void onRead(ModuleController moduleController, RFIDDataHolder rfidDataHolder, Context context) {
        Log.d("epcTid:", rfidDataHolder.getEpcTidAsString());
        Log.d("epc:", rfidDataHolder.getEpcAsString());
        Log.d("tid:", rfidDataHolder.getTidAsString());


        StringBuilder strEpcList = new StringBuilder();
        // Walks the controller's whole tag list on every read, so each read logs all listed tags,
        // not just the one just read.
        for (Map<String, String> data : moduleController.tagList) {
            String strEpc = data.get("epcTid");
            String strPc = data.get("pc");
            strEpcList.append(strEpc).append(",").append(strPc).append("\r\n");
        }
        Log.i(TAG, "onInventoryTag: " + strEpcList.toString());
    }

    @Override
    public void onReadNew(ModuleController moduleController, RFIDDataHolder data, Context context) {
        onRead(moduleController, data, context);
    }
}
