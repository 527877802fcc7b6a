/*
 * Writes a byte stream into consecutive data blocks of a MIFARE Classic tag, skipping trailer
 * blocks and crossing sectors. write authenticates the current sector through the AuthHandler and
 * collects bytes in a 16-byte buffer; a full buffer or an explicit flush sends the collected bytes
 * to the current block through MifareClassicSupport.write and moves to the next block. checkSector
 * derives the sector from the current block and asks for new authentication when it moves up.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.tech.MifareClassic;

import com.pelrorel.app.core.nfc.AuthenticationFailedException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * 基于块写入的OutputStream，支持IC卡跨越扇区，跳过尾块。<br/>
 * 需要注意的是该类中未实现事务，如果写入过程中某个块被写入前后出现变动，将导致整个写入过程错误。
 * <p/>
 * 调用流程：
 * <pre>
 *     使用流程。<br/>
 *     STEP1: 创建MifareClassicBlockDataOutputStream<br/>
 *     STEP2: 调用{@link #write(int)}或{@link #write(byte[])}写入数据，该操作为快速写入，数据存放到缓存中<br/>
 *     STEP3: 调用{@link #flush()}将缓存数据写入块中<br/>
 *     STEP4: 如果还需要写入数据，继续STEP2操作<br/>
 *     STEP5: 需要完成写入之后，调用{@link #close()}，如果没调用{@link #flush()}，则会先执行flush操作并关闭流。
 * </pre>
 */
public class MifareClassicBlockDataOutputStream extends OutputStream {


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
     * 当前写入的扇区
     */
    private int sector;

    /**
     * 当前写入的块
     */
    private int block;


    /**
     * Holds one 16-byte block. A full or flushed buffer is written to the tag and the stream moves
     * on to the next block.
     */
    private final ByteBuffer buffer;


    /**
     * 构造一个用于Mifare Classic的OutputStream
     *
     * @param mfc         MifareClassic TagTechnology
     * @param authHandler 鉴权处理器，用于操作NFC区域时，需要校验的鉴权。
     * @param startSector 需要开始写入的扇区，不能小于0
     * @param blockIndex  需要开始写入的块索引，不能为尾块，不能小于等于0。该值存在时，startSector会被忽略。例如某NFC卡只使用block1和block2，则将blockIndex值配置为1。
     * @throws IOException 如果TagTechnology连接Tag时发生异常。
     */
    public MifareClassicBlockDataOutputStream(MifareClassic mfc, AuthHandler<MifareClassic> authHandler, int startSector, int blockIndex) throws IOException {
        this.mfc = Objects.requireNonNull(mfc, "MifareClassic cannot be null");
        this.authHandler = Objects.requireNonNull(authHandler, "AuthHandler cannot be null");
        if (startSector < 0 && blockIndex < 0)
            throw new IllegalArgumentException("neither startSector nor blockIndex can be negative");
        checkConnect();
        // A blockIndex of 1 or more wins over startSector; later trailers are skipped by
        // reassignBlock, but the starting block is checked for being a trailer only here.
        if (blockIndex >= 1) {
            if (blockIndex >= mfc.getBlockCount())
                throw new IllegalArgumentException("blockIndex cannot be greater than/equals to block count:" + mfc.getBlockCount());
            int sector = mfc.blockToSector(blockIndex);
            int trailerBlockIndex = MifareClassicSupport.getTrailerBlockIndex(mfc, sector);
            if (blockIndex == trailerBlockIndex)
                throw new IllegalArgumentException("blockIndex is trailer block cannot be written with OutputStream");
            this.block = blockIndex;
            this.sector = sector;
        } else {
            if (startSector >= mfc.getSectorCount())
                throw new IllegalArgumentException("startSector cannot be greater than/equals to sector count:" + mfc.getSectorCount());
            this.sector = startSector;
            this.block = mfc.sectorToBlock(sector);
        }
        buffer = ByteBuffer.allocate(MifareClassic.BLOCK_SIZE);
    }

    public MifareClassicBlockDataOutputStream(MifareClassic mfc, AuthHandler<MifareClassic> authHandler) throws IOException {
        this(mfc, authHandler, 0, 1);
    }

    private void checkConnect() throws IOException {
        if (!mfc.isConnected()) {
            mfc.connect();
        }
    }

    @Override
    public void write(int b) throws IOException {
        // Past the last block the byte is dropped and write returns normally, so the caller gets
        // no error once the tag is full.
        if (checkSector())
            return;
        authenticate();
        buffer.put((byte) b);
        // Filling the 16th byte writes the block at once, so flush is only needed for a final
        // partial block.
        if (buffer.position() == buffer.capacity()) {
            flush();
        }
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
     * 检查扇区是否可写
     *
     * @return true：不可写，false：可写
     */
    private boolean checkSector() {
        boolean unwritable = true;
        //写入的块可能超出块范围
        int innerSector;
        try {
            innerSector = mfc.blockToSector(block);
        } catch (IndexOutOfBoundsException e) {
            return true;
        }
        int sectorCount = mfc.getSectorCount();
        if (innerSector < sectorCount) {
            // The sector only moves forward; the higher sector must pass authenticate before its
            // first byte is buffered.
            if (innerSector > this.sector) {
                this.sector = innerSector;
                //扇区变动，需要重新校验密钥
                this.needAuth = true;
            }
            unwritable = false;
        }

        return unwritable;
    }

    private void reassignBlock() {
        block++;
        int blockCountInSector = mfc.getBlockCountInSector(sector);
        //如果是尾块，跳过
        if ((block + 1) % blockCountInSector == 0) {
            // Uses the block count of the sector last set by checkSector. Example with 4 blocks
            // per sector: after block 2 is written the counter becomes 3, (3+1)%4 is 0, and the
            // next write goes to block 4.
            block++;
        }
    }

    /**
     * A partial buffer writes fewer than 16 bytes to the current block and still advances, so
     * later bytes go to the next block instead of filling the rest. Example from block 1: writing
     * 20 bytes and closing sends 16 bytes to block 1 and 4 to block 2, leaving the next write at
     * block 4. An empty buffer writes nothing and keeps the block. The casts to Buffer bind flip
     * and clear to Buffer's methods rather than the covariant ByteBuffer overrides added in Java
     * 9.
     */
    @Override
    public void flush() throws IOException {
        checkConnect();
        ((Buffer) buffer).flip();
        if (buffer.hasRemaining()) {
            byte[] writeData = new byte[buffer.remaining()];
            buffer.get(writeData);
            doWriteData(writeData);
            // Each written block, full or flushed early, moves the stream on to the next block.
            reassignBlock();
        }
        ((Buffer) buffer).clear();
        super.flush();
    }

    /**
     * 执行NFC卡数据写入。<br/>
     * 方法参数写入的数据长度可能会小于块长度16。
     *
     * @param writeData 需要写入的数据
     * @throws IOException 写入异常
     */
    private void doWriteData(byte[] writeData) throws IOException {
        MifareClassicSupport.write(mfc, block, writeData, false);
    }


    @Override
    public void close() throws IOException {
        // Sends any bytes still buffered before closing; neither this nor super.close closes the
        // tag connection.
        flush();
        super.close();
    }
}
