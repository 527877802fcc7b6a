/*
 * Read request that adds a target block, a block count, a sector and a metadata flag to the shared
 * key settings; block and sector hold -1 while unset, and the no-argument constructor
 * authenticates with key A set to KEY_DEFAULT.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.tech.MifareClassic;

import com.pelrorel.app.core.nfc.tech.ReadTagRequest;

public class MifareClassicTagReadRequest extends MifareClassicTagOpBaseRequest implements ReadTagRequest {
    private int block = -1;
    private int blockSize = 1;
    private int sector = -1;
    /**
     * Off by default; callers read it through the ReadTagRequest interface.
     */
    private boolean returnMetadata = false;

    public MifareClassicTagReadRequest() {
        super(true, MifareClassic.KEY_DEFAULT, MifareClassic.KEY_DEFAULT);
    }

    /**
     * @param keyAStr default(ffffffffffff)
     * @param keyBStr default(ffffffffffff)
     **/
    public MifareClassicTagReadRequest(boolean useKeyA, String keyAStr, String keyBStr) {
        // Empty key strings fall back to KEY_DEFAULT in the base constructor.
        super(useKeyA, keyAStr, keyBStr);
    }

    public MifareClassicTagReadRequest(boolean useKeyA, byte[] keyA, byte[] keyB) {
        super(useKeyA, keyA, keyB);
    }


    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getSector() {
        return sector;
    }

    public void setSector(int sector) {
        this.sector = sector;
    }

    @Override
    public boolean isReturnMetadata() {
        return returnMetadata;
    }

    public void setReturnMetadata(boolean returnMetadata) {
        this.returnMetadata = returnMetadata;
    }
}
