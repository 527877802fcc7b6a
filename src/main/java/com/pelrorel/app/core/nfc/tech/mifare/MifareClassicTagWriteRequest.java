/*
 * Write request that adds a target block or sector, text data and optional replacement trailer
 * contents to the shared key settings: new key A, new key B, access bytes and a user data byte.
 * The key and access setters parse strings with strToBytes and ignore empty ones. A trailer field
 * left null keeps the tag's current value when the trailer is rebuilt. isPositionSpecified and
 * isTrailerDataLost sum up these settings for the code that performs the write.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.tech.MifareClassic;
import android.text.TextUtils;

import com.pelrorel.app.core.nfc.WriteTagRequest;

public class MifareClassicTagWriteRequest extends MifareClassicTagOpBaseRequest implements WriteTagRequest {
    private int block = -1;
    private String data;
    /**
     * 指定特定扇区
     */
    private int sector = -1;
    private int blockSize = 1;

    /**
     * 设置新A密钥
     **/
    private byte[] newKeyA;

    /**
     * 设置新B密钥
     **/
    private byte[] newKeyB;

    /**
     * 设置AC
     **/
    private byte[] acBytes;

    /**
     * 设置用户级别数据字节
     **/
    private Byte userDataByte;

    /*
     * 将初始化数据块，trailer块除外，防止更改扇区控制信息
     */
    private boolean resetDataBlock;

    private boolean writeTrailer;

    public MifareClassicTagWriteRequest() {
        super(true, MifareClassic.KEY_DEFAULT, MifareClassic.KEY_DEFAULT);
    }

    public MifareClassicTagWriteRequest(boolean useKeyA, String keyAStr, String keyBStr) {
        super(useKeyA, keyAStr, keyBStr);
    }

    public MifareClassicTagWriteRequest(boolean useKeyA, byte[] keyA, byte[] keyB) {
        super(useKeyA, keyA, keyB);
    }

    public void setResetDataBlock(boolean resetDataBlock) {
        this.resetDataBlock = resetDataBlock;
    }

    public boolean isResetDataBlock() {
        return resetDataBlock;
    }

    public void setNewKeyA(byte[] newKeyA) {
        this.newKeyA = newKeyA;
    }

    public void setNewKeyA(String newKeyAStr) {
        if (!TextUtils.isEmpty(newKeyAStr)) {
            // When the trailer is rebuilt, a parsed key shorter than 6 bytes is ignored and the
            // old key kept.
            this.setNewKeyA(strToBytes(newKeyAStr, 6));
        }
    }


    public byte[] getNewKeyA() {
        return newKeyA;
    }

    public void setNewKeyB(byte[] newKeyB) {
        this.newKeyB = newKeyB;
    }

    public void setNewKeyB(String newKeyBStr) {
        if (!TextUtils.isEmpty(newKeyBStr)) {
            this.setNewKeyB(strToBytes(newKeyBStr, 6));
        }
    }

    public byte[] getNewKeyB() {
        return newKeyB;
    }

    public void setAcBytes(byte[] acBytes) {
        this.acBytes = acBytes;
    }

    public void setAccessControl(String accessControlStr) {
        if (!TextUtils.isEmpty(accessControlStr)) {
            // Only the first three parsed bytes go into the trailer; fewer than three leave the
            // old access bytes and user byte in place.
            byte[] bytes = strToBytes(accessControlStr, 3);
            this.setAcBytes(bytes);
        }
    }

    public void setUserDataByte(String userDataByte) {
        // Unlike the key and access setters, an empty value does not leave the field alone: a
        // fixed literal is parsed instead, and only the first parsed byte is kept.
        if (TextUtils.isEmpty(userDataByte)) {
            userDataByte = "0x69";
        }
        this.setUserDataByte(strToBytes(userDataByte, 1)[0]);
    }

    /**
     * Boxed so that null means keep the old user data byte; a set value is applied only together
     * with access bytes.
     */
    public void setUserDataByte(Byte userDataByte) {
        this.userDataByte = userDataByte;
    }

    public Byte getUserDataByte() {
        return userDataByte;
    }

    public byte[] getAcBytes() {
        return acBytes;
    }

    public void setSector(int sector) {
        this.sector = sector;
    }

    public int getSector() {
        return sector;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public int getBlock() {
        return block;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String getData() {
        return data;
    }

    public void setWriteTrailer(boolean writeTrailer) {
        this.writeTrailer = writeTrailer;
    }

    public boolean isWriteTrailer() {
        return writeTrailer;
    }

    public boolean isPositionSpecified() {
        // True when either index is 0 or more; both start at -1.
        return this.getSector() >= 0 || this.getBlock() >= 0;
    }

    public boolean isTrailerDataLost() {
        // True when no new key A, key B or access bytes are set; the user data byte is not
        // checked.
        return this.getNewKeyA() == null && this.getNewKeyB() == null && this.getAcBytes() == null;
    }
}
