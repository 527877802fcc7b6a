/*
 * Writes to Mifare Classic tags through one shared instance and reports every result, errors
 * included, as a response rather than an exception. writeTag checks the tag and the request type,
 * then doWrite opens the tag. Requests that name a position or ask for a trailer go to
 * MifareClassicExplicitWriteCommand; all others are written as a stream from the card's start.
 * Each path gets a fresh authentication handler built from the request's keys. Exceptions from
 * either path are turned into user-facing messages and logged.
 */
package com.pelrorel.app.core.nfc.tech.mifare.v1;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.text.TextUtils;

import com.pelrorel.app.core.nfc.AuthenticationFailedException;
import com.pelrorel.app.core.nfc.TagConnectFailedException;
import com.pelrorel.app.core.nfc.TagWriter;
import com.pelrorel.app.core.nfc.WriteTagRequest;
import com.pelrorel.app.core.nfc.WriteTagResponse;
import com.pelrorel.app.core.nfc.tech.mifare.AbstractAuthHandler;
import com.pelrorel.app.core.nfc.tech.mifare.AuthHandler;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicBlockDataInputStream;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicBlockDataOutputStream;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicSupport;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicTagWriteRequest;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicWriteTagResponse;
import com.pelrorel.app.core.nfc.tech.mifare.MifareDataFlag;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class MifareClassicTechTagWriterV1 implements TagWriter {
    public static final String TAG = MifareClassicTechTagWriterV1.class.getSimpleName();

    private MifareClassicTechTagWriterV1() {
    }

    /**
     * Created lazily, when Holder is first loaded.
     */
    public static MifareClassicTechTagWriterV1 get() {
        return Holder.INSTANCE;
    }



    /**
     * A null tag or a request of another type fails without any tag access.
     */
    @Override
    public WriteTagResponse writeTag(Tag tag, WriteTagRequest writeTagRequest) {
        WriteTagResponse response;
        if (tag == null) {
            response = MifareClassicWriteTagResponse.failed("未检测到任何标签");
        } else if (!(writeTagRequest instanceof MifareClassicTagWriteRequest)) {
            response = MifareClassicWriteTagResponse.failed("不能识别写入请求");
        } else {
            MifareClassicTagWriteRequest mTagWriteRequest = (MifareClassicTagWriteRequest) writeTagRequest;
            response = doWrite(tag, mTagWriteRequest);
        }
        return response;
    }

    /**
     * The tag is closed by try-with-resources before the catch runs. Any exception, not only
     * IOException, becomes a failed response. A lost tag, a failed connection and a failed sector
     * login get their own messages; other exceptions keep their own message.
     */
    private WriteTagResponse doWrite(Tag tag, MifareClassicTagWriteRequest mTagWriteRequest) {
        WriteTagResponse response;
        try {
            try (MifareClassic mfc = MifareClassic.get(tag)) {
                // A trailer request goes to the explicit command even when no position is given,
                // and that command can then write every sector's trailer.
                if (mTagWriteRequest.isPositionSpecified() || mTagWriteRequest.isWriteTrailer()) {
                    AuthHandler<MifareClassic> authHandler = getAuthHandler(mTagWriteRequest);
                    MifareClassicExplicitWriteCommand explicitWriteCommand = new MifareClassicExplicitWriteCommand(mfc, authHandler, mTagWriteRequest);
                    response = explicitWriteCommand.exec();
                } else {
                    response = execWithStream(mfc, mTagWriteRequest);
                }
            }
        } catch (Exception e) {
            String error = e.getMessage();
            /*
             * 翻译提示信息
             */
            if (e instanceof TagLostException) {
                // etc. 写入数据时请勿移开卡片
                error = "写入数据时请勿移开卡片";
            } else if (e instanceof TagConnectFailedException) {
                // etc. 连接标签失败
                error = "未检测到任何标签";
            } else if (e instanceof AuthenticationFailedException) {
                // etc. 认证失败
                error = "扇区:" + ((AuthenticationFailedException) e).getSector() + "认证失败";
            }
            Log.e(TAG, error, e);
            response = MifareClassicWriteTagResponse.failed(error);
        }
        return response;
    }

    /**
     * Empty data fails before any I/O, so a reset request with empty data is refused too. Both
     * streams start at the card's beginning and share one handler. The nesting closes the input
     * stream before the output stream.
     */
    private MifareClassicWriteTagResponse execWithStream(MifareClassic mfc, MifareClassicTagWriteRequest mTagWriteRequest) throws IOException {
        MifareClassicWriteTagResponse response = new MifareClassicWriteTagResponse();
        if (TextUtils.isEmpty(mTagWriteRequest.getData())) {
            response.setFailureMessage("写入数据为空");
        } else {
            AuthHandler<MifareClassic> authHandler = getAuthHandler(mTagWriteRequest);
            try (MifareClassicBlockDataOutputStream os = new MifareClassicBlockDataOutputStream(mfc, authHandler)) {
                try (MifareClassicBlockDataInputStream is = new MifareClassicBlockDataInputStream(mfc, authHandler)) {
                    if (mTagWriteRequest.isResetDataBlock()) {
                        // Reset writes getSize() zero bytes over the whole card from the start.
                        byte[] buffer = new byte[mfc.getSize()];
                        os.write(buffer);
                    } else {
                        // The first block read is treated as a flag. When it is valid, the write
                        // keeps that layout instead of overwriting the whole card.
                        byte[] flagData = new byte[MifareClassic.BLOCK_SIZE];
                        is.read(flagData);
                        MifareDataFlag mifareDataFlag = new MifareDataFlag(flagData);
                        if (mifareDataFlag.isValid()) {
                            // The length recorded in the flag is the UTF-8 byte count, not the
                            // character count, so "你好" records 6.
                            int dataLength = mTagWriteRequest.getData().getBytes(StandardCharsets.UTF_8).length;
                            // 已确认要写入的数据长度
                            mifareDataFlag.setDataLength(dataLength);
                            // 更新标志块
                            flagData = mifareDataFlag.getFlagData();
                            // The flag is written first, so the data lands in the bytes that
                            // follow it in the same stream.
                            os.write(flagData);
                            os.write(mTagWriteRequest.getData().getBytes(StandardCharsets.UTF_8));
                        } else {
                            byte[] dataBytes = mTagWriteRequest.getData().getBytes(StandardCharsets.UTF_8);
                            byte[] writeBytes;
                            // Without a valid flag, shorter data is padded with zeros to the card
                            // size, so old content is cleared. For example, 10 bytes on a
                            // 1024-byte card become 1024 bytes. Data at least as long as the card
                            // is passed on unchanged.
                            if (dataBytes.length >= mfc.getSize()) {
                                writeBytes = dataBytes;
                            } else {
                                writeBytes = new byte[mfc.getSize()];
                                System.arraycopy(dataBytes, 0, writeBytes, 0, Math.min(dataBytes.length, writeBytes.length));
                            }
                            os.write(writeBytes);
                        }
                    }
                }
            }
        }
        return response;
    }

    /**
     * A new handler per call binds this request's keys. The explicit command and the stream write
     * both use it for every sector login.
     */
    private AuthHandler<MifareClassic> getAuthHandler(MifareClassicTagWriteRequest mTagWriteRequest) {
        return new AbstractAuthHandler() {
            @Override
            public boolean doAuthenticate(MifareClassic mifareClassic, int sector)
                    throws IOException {
                return auth(mifareClassic, sector, mTagWriteRequest);
            }
        };
    }

    /**
     * Chooses key A or key B from the request.
     */
    private boolean auth(MifareClassic mfc, int sector, MifareClassicTagWriteRequest mTagWriteRequest) throws IOException {
        return MifareClassicSupport.authenticate(mfc,
                sector,
                mTagWriteRequest.isUseKeyA(),
                mTagWriteRequest.getKeyA(), mTagWriteRequest.getKeyB());
    }

    private static class Holder {
        public static final MifareClassicTechTagWriterV1 INSTANCE = new MifareClassicTechTagWriterV1();
    }

}
