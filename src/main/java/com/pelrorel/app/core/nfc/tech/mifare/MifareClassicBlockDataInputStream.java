/*
 * Reads the data blocks of a MIFARE Classic tag as one byte stream, crossing sector boundaries and
 * skipping each sector's trailer block. read loads one block at a time into a buffer with
 * readBlock and hands out its bytes; checkReadSector ends the stream past the last sector and,
 * when the block moves into a higher sector, flags re-authentication, which authenticate then
 * performs once through the AuthHandler. The stream does not close the tag connection.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.tech.MifareClassic;

import com.pelrorel.app.core.nfc.AuthenticationFailedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class MifareClassicBlockDataInputStream extends InputStream {


    /**
     * MifareClassic TagTechnology
     */
    private final MifareClassic mfc;

    /**
     * 鉴权处理器
     */
    private final AuthHandler<MifareClassic> authHandler;

    /**
     * 标识是否需要重新鉴权
     */
    private boolean needAuth = true;

    /**
     * 当前鉴权的扇区索引
     */
    private int sector;

    /**
     * 当前读取的块
     */
    private int block = 1;

    private byte[] blockBuffer;

    private int blockBufferIndex;

    /**
     * 构造一个用于Mifare Classic的InputStream
     *
     * @param mfc         MifareClassic TagTechnology
     * @param authHandler 鉴权处理器，用于操作NFC区域时，需要校验的鉴权。
     * @param startSector 需要开始读取的扇区，不能小于0
     * @param blockIndex  需要开始读取的块索引，尾块跳过，不能小于等于0。该值存在时，startSector会被忽略。例如某NFC卡只使用block1和block2，则将blockIndex值配置为1。
     * @throws IOException 如果TagTechnology连接Tag时发生异常。
     */
    public MifareClassicBlockDataInputStream(MifareClassic mfc, AuthHandler<MifareClassic> authHandler, int startSector, int blockIndex) throws IOException {
        this.mfc = Objects.requireNonNull(mfc, "MifareClassic cannot be null");
        this.authHandler = Objects.requireNonNull(authHandler, "AuthHandler cannot be null");
        if (startSector < 0 && blockIndex < 0)
            throw new IllegalArgumentException("neither startSector nor blockIndex can be negative");
        checkConnect();
        // A blockIndex of 1 or more takes priority; otherwise reading starts at the first block of
        // startSector, which for sector 0 is block 0.
        if (blockIndex >= 1) {
            if (blockIndex >= mfc.getBlockCount())
                throw new IllegalArgumentException("blockIndex cannot be greater than/equals to block count:" + mfc.getBlockCount());
            this.sector = mfc.blockToSector(blockIndex);
            this.block = blockIndex;
        } else {
            if (startSector >= mfc.getSectorCount())
                throw new IllegalArgumentException("startSector cannot be greater than/equals to sector count:" + mfc.getSectorCount());
            this.sector = startSector;
            this.block = mfc.sectorToBlock(sector);
        }
    }

    /**
     * Starts at block 1 of sector 0, so block 0 is not read.
     */
    public MifareClassicBlockDataInputStream(MifareClassic mfc, AuthHandler<MifareClassic> authHandler) throws IOException {
        this(mfc, authHandler, 0, 1);
    }

    private void checkConnect() throws IOException {
        if (!mfc.isConnected()) {
            mfc.connect();
        }
    }

    @Override
    public int read() throws IOException {
        int read;
        if (blockBuffer != null) {
            // The & 0xFF maps the signed byte to 0..255, so a 0xFF data byte is not taken for the
            // -1 end marker.
            read = blockBuffer[blockBufferIndex] & 0xFF;
            blockBufferIndex++;
            reassignBlock();
        } else {
            checkConnect();
            if (!checkReadSector()) {
                read = -1;
            } else {
                // Must come before readBlock; a failed check throws AuthenticationFailedException
                // and leaves needAuth set, so the next read tries again.
                authenticate();
                blockBuffer = mfc.readBlock(block);
                // Recurses once: the buffer is now set, so the inner call takes the first branch
                // and returns byte 0 of the new block.
                read = read();
            }
        }

        return read;
    }

    private void authenticate() throws IOException {
        if (needAuth) {
            boolean auth = authHandler.authenticate(mfc, sector);
            if (!auth) {
                throw new AuthenticationFailedException(sector);
            }
            needAuth = false;
        }
    }

    /**
     * 检查扇区是否可读
     *
     * @return true：可读，false：不可读（已经读完）
     */
    private boolean checkReadSector() {
        boolean readable = false;
        //读取的块可能超出块范围
        int innerSector;
        try {
            innerSector = mfc.blockToSector(block);
        } catch (IndexOutOfBoundsException e) {
            // blockToSector throws for a block past the end of the tag, which here means the
            // stream is exhausted; every later read also returns -1.
            return false;
        }
        int sectorCount = mfc.getSectorCount();
        if (innerSector < sectorCount) {
            if (innerSector > this.sector) {
                this.sector = innerSector;
                //扇区变动，需要重新校验密钥
                this.needAuth = true;
            }
            readable = true;
        }

        return readable;
    }

    private void reassignBlock() {
        if (blockBufferIndex >= blockBuffer.length) {
            block++;
            int blockCountInSector = mfc.getBlockCountInSector(sector);

            //如果是尾块，跳过
            if ((block + 1) % blockCountInSector == 0) {
                // Example with 4 blocks per sector: after block 2 is used up, block becomes 3,
                // (3+1)%4 is 0, so reading goes on at block 4 in the next sector.
                block++;
            }
            blockBufferIndex = 0;
            blockBuffer = null;
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
    }
}
