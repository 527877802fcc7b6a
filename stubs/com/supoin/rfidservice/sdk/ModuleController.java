/*
 * Stand-in for the Supoin UHF RFID reader (a device, and a vendor SDK that no registry serves).
 * One reader per process: getInstance connects it and reports onServiceStarted and onConnect.
 * Whoever plays the tags puts them in the reader's field (putTagInField / clearField); while an
 * inventory runs, every inventory round reports each tag in the field through onInventoryTag,
 * and through onInventoryNewTag the first time it is seen, keeping tagList ("epcTid", "pc").
 */
package com.supoin.rfidservice.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleController {

    /**
     * Time between two inventory rounds.
     */
    public static final long ROUND_MILLIS = 100;

    private static ModuleController instance;
    private static final Map<String, byte[][]> FIELD = new LinkedHashMap<>();

    public final List<Map<String, String>> tagList = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DataListener listener;
    private boolean connected;
    private boolean inventory;
    private boolean beep;

    private final Runnable round = new Runnable() {
        @Override
        public void run() {
            if (!inventory) {
                return;
            }
            List<byte[][]> tags;
            synchronized (FIELD) {
                tags = new ArrayList<>(FIELD.values());
            }
            for (byte[][] tag : tags) {
                report(tag[0], tag[1], tag[2]);
            }
            handler.postDelayed(this, ROUND_MILLIS);
        }
    };

    private ModuleController() {
    }

    public static synchronized ModuleController getInstance(Context context, DataListener listener) {
        if (instance == null) {
            instance = new ModuleController();
        }
        instance.connect(listener);
        return instance;
    }

    /**
     * Puts a tag (its EPC, TID and PC bytes) in the reader's field.
     */
    public static void putTagInField(byte[] epc, byte[] tid, byte[] pc) {
        synchronized (FIELD) {
            FIELD.put(DataUtils.byteToHexStr(epc) + DataUtils.byteToHexStr(tid), new byte[][]{epc, tid, pc});
        }
    }

    public static void clearField() {
        synchronized (FIELD) {
            FIELD.clear();
        }
    }

    private void connect(final DataListener newListener) {
        listener = newListener;
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                newListener.onServiceStarted();
                newListener.onConnect(true);
            }
        });
    }

    private void report(byte[] epc, byte[] tid, byte[] pc) {
        byte[] epcTid = new byte[epc.length + tid.length];
        System.arraycopy(epc, 0, epcTid, 0, epc.length);
        System.arraycopy(tid, 0, epcTid, epc.length, tid.length);
        String epcTidHex = DataUtils.byteToHexStr(epcTid);
        boolean seen = false;
        for (Map<String, String> entry : tagList) {
            seen |= epcTidHex.equals(entry.get("epcTid"));
        }
        if (!seen) {
            Map<String, String> entry = new HashMap<>();
            entry.put("epcTid", epcTidHex);
            entry.put("pc", DataUtils.byteToHexStr(pc));
            tagList.add(entry);
            listener.onInventoryNewTag(epcTid, epc, tid, pc, (byte) 1, -50f, 920.625f);
        }
        listener.onInventoryTag(epcTid, epc, tid, pc, (byte) 1, -50f, 920.625f);
    }

    /**
     * Asks the reader for its parameters; this reader has none to report.
     */
    public void moduleGetParameters(int flag) {
    }

    public void moduleSetBeep(boolean beep) {
        this.beep = beep;
    }

    public void moduleInventoryTag() {
        if (connected && !inventory) {
            inventory = true;
            handler.post(round);
        }
    }

    public void moduleStopInventoryTag() {
        inventory = false;
        handler.removeCallbacks(round);
    }

    public void close() {
        moduleStopInventoryTag();
        if (connected) {
            connected = false;
            listener.onDisConnect(true);
        }
    }

    /**
     * The reader's callbacks; the app overrides what it needs.
     */
    public static class DataListener {
        public void onConnect(boolean isSuccess) {
        }

        public void onDisConnect(boolean isSuccess) {
        }

        public void onServiceStarted() {
        }

        public void onError() {
        }

        public void onInventoryTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
        }

        public void onInventoryNewTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
        }
    }
}
