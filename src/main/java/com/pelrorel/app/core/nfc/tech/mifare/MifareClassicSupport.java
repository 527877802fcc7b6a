/*
 * Static helpers that drive a MIFARE Classic tag through Android's MifareClassic tech: connecting,
 * authenticating a sector with key A or key B, and writing 16-byte blocks through either
 * writeBlock or a raw transceive frame. Data-block writes leave a sector's trailer block alone.
 * doWriteTrailerData rebuilds the trailer by laying new key, access and user-byte fields over the
 * bytes read back from the tag. Callers must authenticate a sector before reading or writing it;
 * resetDataBlocks does this itself through an AuthHandler before each block.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.tech.MifareClassic;
import android.text.TextUtils;

import com.pelrorel.app.core.nfc.AuthenticationFailedException;
import com.pelrorel.app.core.nfc.TagConnectFailedException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MifareClassicSupport {

    public static byte[] write(MifareClassic mifareClassic, int blockIndex, byte[] src, boolean useMifareClassic) throws IOException {
        //校验块索引是否越界
        mifareClassic.blockToSector(blockIndex);
        // The block is made exactly BLOCK_SIZE (16) bytes long: a 5-byte input keeps its 5 bytes
        // followed by 11 zeros, and a 20-byte input is cut to its first 16.
        if (src.length != MifareClassic.BLOCK_SIZE) {
            byte[] convert = new byte[MifareClassic.BLOCK_SIZE];
            System.arraycopy(src, 0, convert, 0, Math.min(src.length, MifareClassic.BLOCK_SIZE));
            src = convert;
        }
        byte[] response = null;
        if (useMifareClassic) {
            //通过MifareClassic 定位到块
            mifareClassic.writeBlock(blockIndex, src);
        } else {
            // The raw frame is 18 bytes: the byte 0xa0, then the block index, then the 16 data
            // bytes.
            byte[] cmd = new byte[src.length + 2];
            cmd[0] = (byte) 0xa0;
            cmd[1] = (byte) blockIndex;
            //把要写入的数据拷贝到待执行命令cmd中的2到18位置
            System.arraycopy(src, 0, cmd, 2, src.length);
            //获取响应数据
            response = mifareClassic.transceive(cmd);
        }
        return response;
    }

    /**
     * Opens the connection only when it is not already open, so it can be called before every
     * operation; any failure of connect() is rethrown wrapped in TagConnectFailedException.
     */
    public static void connect(MifareClassic mifareClassic) throws TagConnectFailedException {
        //开启
        if (!mifareClassic.isConnected()) {
            try {
                mifareClassic.connect();
            } catch (Exception e) {
                throw new TagConnectFailedException(e);
            }
        }
    }


    public static boolean authenticate(MifareClassic mifareClassic, int sectorIndex, boolean useKeyA, byte[] keyA, byte[] keyB) throws IOException {
        // Connects first so authentication also works on a tag object that is not yet open; only
        // the key chosen by useKeyA is sent, the other array is ignored, and the result is whether
        // the tag accepted that key.
        connect(mifareClassic);
        return useKeyA ? mifareClassic.authenticateSectorWithKeyA(sectorIndex, keyA) : mifareClassic.authenticateSectorWithKeyB(sectorIndex, keyB);
    }


    public static String getCardType(int cardType) {
        String cls = "";
        switch (cardType) {
            case MifareClassic.TYPE_UNKNOWN:
                cls = "TYPE_UNKNOWN";
                break;
            case MifareClassic.TYPE_CLASSIC:
                cls = "TYPE_CLASSIC";
                break;
            case MifareClassic.TYPE_PLUS:
                cls = "TYPE_PLUS";
                break;
            case MifareClassic.TYPE_PRO:
                cls = "TYPE_PRO";
                break;
            default:
                break;
        }
        return cls;
    }

    /**
     * 获取整个扇区中，尾区块在整个TAG的索引。
     **/
    public static int getTrailerBlockIndex(MifareClassic mifareClassic, int sectorIndex) {
        // The trailer is the last block of the sector: a sector starting at block 4 with 4 blocks
        // gives 4 + 3 = 7, and one starting at block 128 with 16 blocks gives 143.
        int blockCountInSector = mifareClassic.getBlockCountInSector(sectorIndex);
        return mifareClassic.sectorToBlock(sectorIndex) + (blockCountInSector - 1);
    }


    /**
     * Fills trailer bytes 6 to 9 (three access bytes, then the user data byte) from new values or
     * from the old trailer; only the first three bytes of acBytes are used, and a null or shorter
     * acBytes keeps all four old bytes, so a new user data byte takes effect only when acBytes is
     * also given.
     */
    private static void setAcAndUserDataBytes(byte[] acBytes, Byte userDataByte, byte[] trailerData, byte[] oldBlockData) {
        //如果不是null，则说明要更改AC或用户级别数据
        if (acBytes != null && acBytes.length >= 3) {
            System.arraycopy(acBytes, 0, trailerData, 6, 3);
            //如果没有单独更改用户级别数据，则使用之前的用户级别数据
            if (userDataByte == null) {
                System.arraycopy(oldBlockData, 9, trailerData, 9, 1);
            } else {
                trailerData[9] = userDataByte;
            }
        } else {
            //不修改AC 以及用户数据，则直接读取之前的数据，写回去
            System.arraycopy(oldBlockData, 6, trailerData, 6, 4);
        }
    }


    /**
     * 只执行数据块数据写入
     **/
    public static void doWriteDataBlockData(MifareClassic mifareClassic, String newBlockData, int sectorIndex, int blockOfSectorIndex) throws IOException {
        // blockOfSectorIndex counts from the start of the sector: with 4 blocks per sector, sector
        // 2 and index 1 give absolute block 8 + 1 = 9, while index 3 is the trailer and nothing is
        // written.
        int blockCountInSector = mifareClassic.getBlockCountInSector(sectorIndex);
        //防止越界或误操作覆盖尾区块
        if (blockOfSectorIndex != (blockCountInSector - 1)) {
            int blockIndex = mifareClassic.sectorToBlock(sectorIndex) + blockOfSectorIndex;
            writeStringData(mifareClassic, newBlockData, blockIndex);
        }
    }

    /**
     * 只执行数据块数据写入
     **/
    public static void doWriteDataBlockData(MifareClassic mifareClassic, String newBlockData, int blockIndex) throws IOException {
        int sectorIndex = mifareClassic.blockToSector(blockIndex);
        int trailerBlockIndex = getTrailerBlockIndex(mifareClassic, sectorIndex);
        //防止越界或误操作覆盖尾区块
        if (blockIndex != trailerBlockIndex) {
            writeStringData(mifareClassic, newBlockData, blockIndex);
        }
    }

    private static void writeStringData(MifareClassic mifareClassic, String newBlockData, int blockIndex) throws IOException {
        byte[] blockDataBytes;
        // A null or empty string becomes 16 zero bytes, which is how blocks are cleared; other
        // text is sent as its UTF-8 bytes, then padded or cut to 16 by write, always through the
        // transceive path.
        if (!TextUtils.isEmpty(newBlockData)) {
            blockDataBytes = newBlockData.getBytes(StandardCharsets.UTF_8);
        } else {
            blockDataBytes = new byte[MifareClassic.BLOCK_SIZE];
        }
        MifareClassicSupport.write(mifareClassic, blockIndex, blockDataBytes, false);
    }


    /**
     * 重置数据区块，跳过特定数据区块
     **/
    public static void resetDataBlocks(MifareClassic mifareClassic, AuthHandler<MifareClassic> authHandler) throws IOException {
        // On a card with 16 sectors of 4 blocks this zeroes 16 × 3 − 1 = 47 blocks: every block
        // except each trailer and block 0 of sector 0.
        int sectorCount = mifareClassic.getSectorCount();
        for (int sectorIndex = 0; sectorIndex < sectorCount; sectorIndex++) {
            int blockCountInSector = mifareClassic.getBlockCountInSector(sectorIndex);
            for (int blockOfSectorIndex = 0; blockOfSectorIndex < blockCountInSector; blockOfSectorIndex++) {
                //跳过0块和尾区块，防止更改扇区控制信息
                if ((sectorIndex == 0 && blockOfSectorIndex == 0) || blockOfSectorIndex == (blockCountInSector - 1)) {
                    continue;
                }
                // Authentication is asked for before every block; the first refusal aborts the
                // reset with that sector index, and blocks already cleared stay cleared.
                if (!authHandler.authenticate(mifareClassic, sectorIndex)) {
                    throw new AuthenticationFailedException(sectorIndex);
                }
                MifareClassicSupport.doWriteDataBlockData(mifareClassic, "", sectorIndex, blockOfSectorIndex);
            }
        }
    }


    /**
     * 只执行尾区块相关数据修改
     **/
    public static byte[] doWriteTrailerData(MifareClassic mifareClassic, int sectorIndex, byte[] newKeyA, byte[] newKeyB, byte[] acBytes, Byte userDataByte) throws IOException {
        // The old trailer is read first, so the sector must already be authenticated; each field
        // not replaced is copied from it, so passing null for everything writes back the trailer
        // exactly as it was read.
        int trailerBlockIndex = getTrailerBlockIndex(mifareClassic, sectorIndex);
        byte[] trailerBytes = new byte[MifareClassic.BLOCK_SIZE];
        byte[] oldBlockData = mifareClassic.readBlock(trailerBlockIndex);
        //KeyA
        if (newKeyA != null && newKeyA.length >= 6) {
            System.arraycopy(newKeyA, 0, trailerBytes, 0, 6);
        } else {
            System.arraycopy(oldBlockData, 0, trailerBytes, 0, 6);
        }
        //AC,User Data Byte
        MifareClassicSupport.setAcAndUserDataBytes(acBytes, userDataByte, trailerBytes, oldBlockData);
        //KeyB
        if (newKeyB != null && newKeyB.length >= 6) {
            System.arraycopy(newKeyB, 0, trailerBytes, 10, 6);
        } else {
            System.arraycopy(oldBlockData, 10, trailerBytes, 10, 6);
        }
        //Do write
        MifareClassicSupport.write(mifareClassic, trailerBlockIndex, trailerBytes, false);
        return trailerBytes;
    }
}
