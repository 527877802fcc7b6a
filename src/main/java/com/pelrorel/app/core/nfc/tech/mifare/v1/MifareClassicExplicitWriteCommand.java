/*
 * Carries out a Mifare Classic write aimed at a given place: either the trailer block of one
 * sector or of every sector, or a run of data blocks starting at a chosen sector and block. The
 * tag writer builds it from a tag, an authentication handler and the request, then calls exec
 * once. exec connects the tag and picks the trailer path or the data path from the request.
 * Problems in the request come back as a failure message in the response, while authentication and
 * I/O errors are thrown to the caller.
 */
package com.pelrorel.app.core.nfc.tech.mifare.v1;

import android.nfc.tech.MifareClassic;

import com.pelrorel.app.core.nfc.AuthenticationFailedException;
import com.pelrorel.app.core.nfc.WriteTagResponse;
import com.pelrorel.app.core.nfc.tech.mifare.AuthHandler;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicBlockDataOutputStream;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicSupport;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicTagWriteRequest;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicWriteTagResponse;
import com.pelrorel.app.utils.CodecUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MifareClassicExplicitWriteCommand {

    final MifareClassic mfc;
    final MifareClassicTagWriteRequest tagWriteRequest;
    final AuthHandler<MifareClassic> authHandler;

    public MifareClassicExplicitWriteCommand(MifareClassic mfc,
                                             AuthHandler<MifareClassic> authHandler,
                                             MifareClassicTagWriteRequest tagWriteRequest) {
        this.mfc = mfc;
        this.tagWriteRequest = tagWriteRequest;
        this.authHandler = authHandler;
    }

    /**
     * Connecting comes first because both paths read the tag's geometry and authenticate sectors.
     * The trailer flag alone picks the path, so a trailer request ignores the data fields.
     */
    public WriteTagResponse exec() throws IOException {
        MifareClassicSupport.connect(mfc);
        return tagWriteRequest.isWriteTrailer() ? doWriteTrailerBlock() : doWriteDataBlock();
    }

    /**
     * Refuses the request when its trailer fields are incomplete. Otherwise it authenticates and
     * rewrites the trailer of the requested sector, or of every sector when the sector is
     * negative, and stops with AuthenticationFailedException at the first sector that fails;
     * earlier sectors stay written. The response keeps only the hex of the last trailer written,
     * so sector -1 on a 16-sector card reports sector 15's trailer.
     */
    private WriteTagResponse doWriteTrailerBlock() throws IOException {
        MifareClassicWriteTagResponse response;
        if (tagWriteRequest.isTrailerDataLost()) {
            response = MifareClassicWriteTagResponse.failed("写入trailer的信息不完整");
        } else {
            response = new MifareClassicWriteTagResponse();
            byte[] newTrailerData = new byte[0];
            // 扇区数
            int sectorCount = mfc.getSectorCount();
            // 指定要写入的扇区，负数代表全部扇区
            final int writeRequestSector = tagWriteRequest.getSector();
            for (int sectorIndex = 0; sectorIndex < sectorCount; sectorIndex++) {
                if (writeRequestSector < 0 || writeRequestSector == sectorIndex) {
                    // 认证
                    if (!authHandler.authenticate(mfc, sectorIndex)) {
                        throw new AuthenticationFailedException(sectorIndex);
                    }
                    newTrailerData = doWriteTrailerData(sectorIndex);
                }
            }
            String newBlockDataHex = CodecUtils.bytes2Hex(newTrailerData);
            response.setNewTrailer(newBlockDataHex);
        }
        return response;
    }

    private byte[] doWriteTrailerData(int sector) throws IOException {
        return MifareClassicSupport.doWriteTrailerData(this.mfc,
                sector,
                tagWriteRequest.getNewKeyA(),
                tagWriteRequest.getNewKeyB(),
                tagWriteRequest.getAcBytes(),
                tagWriteRequest.getUserDataByte());
    }

    /**
     * Refuses sector 0 block 0. Otherwise it either zeroes the whole card through a stream opened
     * at its start, or writes the request's text at the given sector and block across the
     * requested number of blocks.
     */
    private WriteTagResponse doWriteDataBlock() throws IOException {
        MifareClassicWriteTagResponse response = new MifareClassicWriteTagResponse();
        // 待写入数据
        String data = tagWriteRequest.getData();
        // 指定要写入的扇区和块
        int sector = tagWriteRequest.getSector();
        int block = tagWriteRequest.getBlock();
        if (sector == 0 && block == 0) {
            // 0扇区0块 厂商数据，不要去修改
            response.setFailureMessage("厂商数据不能修改");
        } else {
            // 重置数据区
            if (tagWriteRequest.isResetDataBlock()) {
                try (MifareClassicBlockDataOutputStream os = new MifareClassicBlockDataOutputStream(mfc, this.authHandler)) {
                    byte[] buffer = new byte[mfc.getSize()];
                    os.write(buffer);
                }
            } else {
                // 块范围
                int blockSize = tagWriteRequest.getBlockSize();
                // The block count is held between 1 and the card's total blocks: a request of 0
                // writes one block, and 100 on a 64-block card writes 64.
                blockSize = Math.max(1, blockSize);
                blockSize = Math.min(blockSize, mfc.getBlockCount());
                try (MifareClassicBlockDataOutputStream os = new MifareClassicBlockDataOutputStream(mfc, this.authHandler, sector, block)) {
                    byte[] buffer = new byte[MifareClassic.BLOCK_SIZE * blockSize];
                    byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
                    // The UTF-8 text is cut to fit or padded with zeros. For example, "hello" over
                    // 2 blocks fills 5 of 32 bytes and leaves 27 zero bytes, which overwrite
                    // whatever those blocks held.
                    System.arraycopy(dataBytes, 0, buffer, 0, Math.min(buffer.length, dataBytes.length));
                    os.write(buffer);
                }
            }
        }
        return response;
    }

}
