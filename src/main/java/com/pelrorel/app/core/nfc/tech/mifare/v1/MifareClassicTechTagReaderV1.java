/*
 * Reads a Mifare Classic tag either as raw block text or as card metadata, through one shared
 * instance. readTagInfo picks the read request, using defaults when none is given, and wraps that
 * request's keys in an authentication handler that the stream or metadata reader calls for each
 * sector. It opens the tag in try-with-resources, so the tag is closed after either kind of read.
 * The block path reads a clamped number of blocks into a buffer and decodes them as trimmed UTF-8
 * text.
 */
package com.pelrorel.app.core.nfc.tech.mifare.v1;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import com.pelrorel.app.core.nfc.AbstractTagReader;
import com.pelrorel.app.core.nfc.TagInfo;
import com.pelrorel.app.core.nfc.tech.ReadTagRequest;
import com.pelrorel.app.core.nfc.tech.mifare.AbstractAuthHandler;
import com.pelrorel.app.core.nfc.tech.mifare.AuthHandler;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicBlockDataInputStream;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicCardMetadata;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicCardMetadataReader;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicSupport;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicTagReadRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MifareClassicTechTagReaderV1 extends AbstractTagReader {

    /**
     * Used when the caller passes no request; both keys are the library's default key.
     */
    private static final MifareClassicTagReadRequest DEFAULT_INTERACT_CONFIG =
            new MifareClassicTagReadRequest(true,
                    MifareClassic.KEY_DEFAULT, MifareClassic.KEY_DEFAULT);

    public static final String TAG = "MifareClassicTagReaderV1";

    private MifareClassicTechTagReaderV1() {
    }

    /**
     * The instance is created on the first call, when Holder is loaded, and is shared by every
     * caller.
     */
    public static MifareClassicTechTagReaderV1 get() {
        return Holder.INSTANCE;
    }

    /**
     * Returns null, without touching the tag, when the request is some type other than
     * MifareClassicTagReadRequest. A null request falls back to the defaults.
     */
    @Override
    public TagInfo readTagInfo(Tag tag, ReadTagRequest request) throws IOException {
        TagInfo info = null;
        MifareClassicTagReadRequest mReadRequest = null;
        if (request == null) {
            mReadRequest = DEFAULT_INTERACT_CONFIG;
        } else {
            if (request instanceof MifareClassicTagReadRequest) {
                mReadRequest = (MifareClassicTagReadRequest) request;
            }
        }
        if (mReadRequest != null) {
            final MifareClassicTagReadRequest finalMReadRequest = mReadRequest;
            // The handler forwards each sector's authentication to authenticate together with the
            // chosen request, so the readers never handle the keys themselves.
            AuthHandler<MifareClassic> authHandler = new AbstractAuthHandler() {
                @Override
                public boolean doAuthenticate(MifareClassic mifareClassic, int sector)
                        throws IOException {
                    return MifareClassicTechTagReaderV1.this.authenticate(mifareClassic, finalMReadRequest, sector);
                }
            };
            try (MifareClassic mfc = MifareClassic.get(tag)) {
                /*
                 * 开始读卡
                 */
                if (!mReadRequest.isReturnMetadata()) {
                    // 读取数据块内容
                    info = readFromStream(mfc, mReadRequest, authHandler);
                } else {
                    // 读取元数据
                    MifareClassicCardMetadataReader mifareClassicCardMetadataReader =
                            new MifareClassicCardMetadataReader(mfc, authHandler, mReadRequest);
                    MifareClassicCardMetadata metadata = mifareClassicCardMetadataReader.read();
                    info = new TagInfo(metadata, null);
                }
            }
        }
        return info;
    }

    private TagInfo readFromStream(MifareClassic mfc,
                                   MifareClassicTagReadRequest mReadRequest,
                                   AuthHandler<MifareClassic> authHandler) throws IOException {
        // A negative sector becomes 0. In sector 0 a block below 1 becomes 1, past the maker's
        // block; in other sectors a block below 1 reads from the sector's first block.
        int sector = Math.max(mReadRequest.getSector(), 0);
        int block = sector == 0 ? Math.max(1, mReadRequest.getBlock()) : mReadRequest.getBlock();
        String payload;
        try (MifareClassicBlockDataInputStream mis = new MifareClassicBlockDataInputStream(mfc, authHandler, sector, block)) {
            // The block count is held between 1 and the card's total, so a request of 3 gives a
            // 48-byte buffer.
            int blockSize = Math.max(1, mReadRequest.getBlockSize());
            // 范围确定在1~总块数之间
            blockSize = Math.min(blockSize, mfc.getBlockCount());
            byte[] buffer = new byte[MifareClassic.BLOCK_SIZE * blockSize];
            int read = mis.read(buffer);
            // Only the bytes actually read are decoded. trim then drops leading and trailing
            // characters at or below U+0020, which include the zero bytes the writers pad with.
            payload = new String(buffer, 0, read, StandardCharsets.UTF_8);
            payload = payload.trim();
        }
        return new TagInfo(null, payload);
    }

    /**
     * Authenticates with key A or key B, as the request chooses.
     */
    private boolean authenticate(MifareClassic mfc, MifareClassicTagReadRequest readRequest, int sectorIndex) throws IOException {
        return MifareClassicSupport.authenticate(mfc,
                sectorIndex,
                readRequest.isUseKeyA(),
                readRequest.getKeyA(), readRequest.getKeyB());
    }


    private static class Holder {
        public static final MifareClassicTechTagReaderV1 INSTANCE = new MifareClassicTechTagReaderV1();
    }
}
