/*
 * Builds and parses a 16-byte header block. The block starts with the magic-number bytes and ends
 * with a 2-byte data length. getFlagData produces the block from the length set with
 * setDataLength. The byte-array constructor reads such a block back, setting valid from the magic
 * bytes and taking the length from the last two bytes.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.tech.MifareClassic;

import com.pelrorel.app.utils.CodecUtils;

public class MifareDataFlag {
    /**
     * Mifare经典卡标志数据 0914
     */
    public static final String MIFARE_CLASSIC_CARD_DATA_MAGIC_NUM = "0914";
    private boolean valid;
    /**
     * 数据长度
     */
    private int dataLength;

    public MifareDataFlag() {

    }

    /**
     * The length is stored big-endian in bytes 14 and 15, and bytes between the magic number and
     * byte 14 stay zero. For example, a length of 300 (0x012C) gives data[14] = 0x01 and data[15]
     * = 0x2C. Lengths above 65535 lose their high bits.
     */
    public byte[] getFlagData() {
        byte[] data = new byte[MifareClassic.BLOCK_SIZE];//一个块16个字节
        byte[] mn = CodecUtils.hex2Bytes(MIFARE_CLASSIC_CARD_DATA_MAGIC_NUM);
        //写入魔术字值
        System.arraycopy(mn, 0, data, 0, mn.length);
        // 写入数据长度，取最低两位字节，放在块的最后两个字节
        byte dataLenH = (byte) ((dataLength >> 8) & 0xFF);
        byte dataLenL = (byte) (dataLength & 0xFF);
        data[14] = dataLenH;
        data[15] = dataLenL;
        return data;
    }

    /**
     * Input that is null or shorter than one block is marked invalid and its length stays 0.
     * Longer input is parsed from its first 16 bytes only.
     */
    public MifareDataFlag(byte[] data) {
        if(data == null || data.length < MifareClassic.BLOCK_SIZE) {
            this.valid = false;
        } else {
            this.parseAndValidateMagicNumber(data);
            this.parseDataLength(data);
        }
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    private void parseDataLength(byte[] data) {
        // Each byte is masked before shifting, so the result is always within 0..65535.
        this.dataLength = (0xFFFF & (((data[14] & 0xFF) << 8) | (data[15] & 0xFF)));
    }

    private void parseAndValidateMagicNumber(byte[] data) {
        byte[] mn = new byte[]{data[0], data[1]};
        String magicNumberStr = CodecUtils.bytes2Hex(mn);
        this.valid = MIFARE_CLASSIC_CARD_DATA_MAGIC_NUM.equalsIgnoreCase(magicNumberStr);
    }

    public int getDataLength() {
        return dataLength;
    }

    public boolean isValid() {
        return valid;
    }
}
