package com.pelrorel.app.core.rfid;

import android.content.Context;
import android.widget.Toast;

import com.pelrorel.app.component.listener.jsevent.DefaultInventoryTagListener;
import com.pelrorel.app.core.LifeCycleComponent;
import com.supoin.rfidservice.sdk.ModuleController;
import com.tencent.mars.xlog.Log;

/**
 * Wraps the SDK's ModuleController: it connects, turns on the beep, and sends each tag-read
 * callback on to an InventoryTagListener as an RFIDDataHolder. initRFIDModule must be called
 * first, because moduleController stays null until then and the inventory methods, resume and stop
 * all dereference it. isInventory tracks whether a scan was last started or stopped. mark and
 * resume use it to save that state and replay it later, for example around a pause. The lifecycle
 * stop closes the SDK controller; the lifecycle start does nothing.
 */
public class RFIDModuleController implements LifeCycleComponent {
    public final static String TAG = RFIDModuleController.class.getSimpleName();
    private Context context;
    private ModuleController moduleController;
    private boolean isInventory = false;
    private InventoryTagListener inventoryTagListener;
    private Status lastStatus = null;

    /**
     * Uses the shared DefaultInventoryTagListener instance, so reads go to it unless a listener is
     * passed in.
     */
    public RFIDModuleController(Context context) {
        this(context, DefaultInventoryTagListener.INSTANCE);
    }

    public RFIDModuleController(Context context, InventoryTagListener inventoryTagListener) {
        this.context = context;
        this.inventoryTagListener = inventoryTagListener;
    }

    public void initRFIDModule() {
        moduleController = ModuleController.getInstance(this.context, new ModuleController.DataListener() {
            @Override
            public void onConnect(boolean isSuccess) {
                super.onConnect(isSuccess);
                Log.d("Inventory_create", "onConnect() ---- " + isSuccess);
                // Parameters are asked for only after a successful connect; a failed connect shows
                // a short toast and leaves the module unconfigured.
                if (isSuccess) {
                    int FLAG_GET_PARAM = 4;
                    moduleController.moduleGetParameters(FLAG_GET_PARAM);
                } else {
                    Toast.makeText(context, "连接RFIDService失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDisConnect(boolean isSuccess) {
                super.onDisConnect(isSuccess);
                Log.d("Inventory_create", "onDisConnect() ----" + isSuccess);
            }

            @Override
            public void onServiceStarted() {
                super.onServiceStarted();
            }

            @Override
            public void onError() {
                super.onError();
            }

            // Every read reported by the SDK goes to onRead; the SDK's new-tag callback goes
            // separately to onReadNew.
            @Override
            public void onInventoryTag(final byte[] epcTid, final byte[] epc, final byte[] tid, final byte[] pc, final byte count, final float rssi, final float freq) {
                RFIDDataHolder rfidDataHolder = new RFIDDataHolder(epcTid, epc, tid, pc, count, rssi, freq);
                if (inventoryTagListener != null) {
                    inventoryTagListener.onRead(moduleController, rfidDataHolder, context);
                }
            }

            @Override
            public void onInventoryNewTag(final byte[] epcTid, final byte[] epc, final byte[] tid, final byte[] pc, final byte count, final float rssi, final float freq) {
                RFIDDataHolder rfidDataHolder = new RFIDDataHolder(epcTid, epc, tid, pc, count, rssi, freq);
                if (inventoryTagListener != null) {
                    inventoryTagListener.onReadNew(moduleController, rfidDataHolder, context);
                }
            }
        });
        // Called right after getInstance, before onConnect has reported whether the connection
        // succeeded.
        moduleController.moduleSetBeep(true);
    }

    /**
     * 停止标签盘点
     */
    public void stopTagInventory() {
        Log.i(TAG, "stopTagInventory");
        moduleController.moduleStopInventoryTag();
        isInventory = false;
    }

    /**
     * 开始识别标签
     */
    public void startInventoryTag() {
        Log.i(TAG, "startInventoryTag");
        // The SDK's tag list is emptied before each inventory starts, so no early read is dropped.
        moduleController.tagList.clear();
        moduleController.moduleInventoryTag();
        isInventory = true;
    }

    /**
     * Saves only whether inventory is running; a later mark overwrites an earlier one.
     */
    public void mark() {
        Status status = new Status();
        status.inventory = isInventory;
        lastStatus = status;
    }

    /**
     * Replays the saved state once and then clears it, so a second resume without a new mark does
     * nothing. Example: while scanning, mark(), then stopTagInventory(), then resume() calls
     * startInventoryTag() and isInventory is true again.
     */
    public void resume() {
        if (lastStatus != null) {
            lastStatus.resume();
            lastStatus = null;
        }
    }

    public boolean isInventory() {
        return isInventory;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        Log.i(TAG, "close moduleController");
        moduleController.close();
    }

    /**
     * Inner class, so its resume sets the outer isInventory and calls the outer start and stop
     * methods.
     */
    private class Status {
        private boolean inventory = false;

        void resume() {
            isInventory = inventory;
            if (inventory) {
                startInventoryTag();
            } else {
                stopTagInventory();
            }
        }
    }

    /**
     * Both callbacks get the SDK controller and the context as well as the read, so a listener can
     * act on the module directly.
     */
    public interface InventoryTagListener {
        void onRead(ModuleController moduleController, RFIDDataHolder dataHolder, Context context);

        void onReadNew(ModuleController moduleController, RFIDDataHolder dataHolder, Context context);
    }
}
