/*
 * Holds the raw values of one tag read reported by the RFID SDK callback and offers hex-string
 * views of the identifier arrays through DataUtils.byteToHexStr. The fields are set once in the
 * constructor and have no setters. The byte arrays are stored and returned as given, so the holder
 * shares them with the callback that built it.
 */
package com.pelrorel.app.core.rfid;

import com.supoin.rfidservice.sdk.DataUtils;

public class RFIDDataHolder {
    private byte[] epcTid;
    private byte[] epc;
    private byte[] tid;
    private byte[] pc;
    private byte count;
    private float rssi;
    private float freq;


    /**
     * Arrays are kept by reference, not copied; changing one through a getter changes it for every
     * holder of it.
     */
    public RFIDDataHolder(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
        this.epcTid = epcTid;
        this.epc = epc;
        this.tid = tid;
        this.pc = pc;
        this.count = count;
        this.rssi = rssi;
        this.freq = freq;
    }

    public String getEpcTidAsString() {
        return DataUtils.byteToHexStr(epcTid);
    }

    public String getEpcAsString() {
        return DataUtils.byteToHexStr(epc);
    }

    public String getTidAsString() {
        return DataUtils.byteToHexStr(tid);
    }

    public byte[] getEpcTid() {
        return epcTid;
    }

    public byte[] getEpc() {
        return epc;
    }

    public byte[] getTid() {
        return tid;
    }

    public byte[] getPc() {
        return pc;
    }

    public byte getCount() {
        return count;
    }

    public float getRssi() {
        return rssi;
    }

    public float getFreq() {
        return freq;
    }
}
