/*
 * Writes data to a MIFARE Classic card and turns every failure into a failed response instead of
 * an exception. writeTag checks the tag and the request type, then doWrite opens the card and
 * picks a path from the request. Trailer writes are handed to an explicit write command. Ordinary
 * writes go through exec, which writes each memory entry through a block output stream. Both paths
 * authenticate each sector with the keys carried by the request, through a handler built by
 * getAuthHandler.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.text.TextUtils;

import com.pelrorel.app.core.model.ServiceResult;
import com.pelrorel.app.core.nfc.AuthenticationFailedException;
import com.pelrorel.app.core.nfc.TagConnectFailedException;
import com.pelrorel.app.core.nfc.TagWriter;
import com.pelrorel.app.core.nfc.WriteTagRequest;
import com.pelrorel.app.core.nfc.WriteTagResponse;
import com.pelrorel.app.core.nfc.tech.mifare.v1.MifareClassicExplicitWriteCommand;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 写M1卡
 *
 */
public class MifareClassicTechTagWriter implements TagWriter {
    public static final String TAG = MifareClassicTechTagWriter.class.getSimpleName();

    /**
     * The JVM initialises this holder class only on the first call to get(), so the single shared
     * instance is created lazily.
     */
    private static class Holder {
        public static final MifareClassicTechTagWriter INSTANCE = new MifareClassicTechTagWriter();

    }

    private MifareClassicTechTagWriter() {

    }

    public static MifareClassicTechTagWriter get() {
        return Holder.INSTANCE;
    }

    /**
     * A null tag or a request that is not a MIFARE Classic write request gives a failed response
     * rather than throwing.
     */
    @Override
    public WriteTagResponse writeTag(Tag tag, WriteTagRequest writeTagRequest) throws IOException {
        if(tag == null) {
            return MifareClassicWriteTagResponse.failed("未检测到任何标签");
        }
        if(!(writeTagRequest instanceof MifareClassicTagWriteRequest)) {
            return MifareClassicWriteTagResponse.failed("不能识别写入请求");
        }
        MifareClassicTagWriteRequest mTagWriteRequest = (MifareClassicTagWriteRequest) writeTagRequest;
        return this.doWrite(tag, mTagWriteRequest);
    }

    /**
     * 写控制块
     */
    private WriteTagResponse doWriteTrailer(MifareClassic mfc, MifareClassicTagWriteRequest mTagWriteRequest) throws IOException {
        AuthHandler<MifareClassic> authHandler = this.getAuthHandler(mTagWriteRequest);
        MifareClassicExplicitWriteCommand explicitWriteCommand = new MifareClassicExplicitWriteCommand(mfc, authHandler, mTagWriteRequest);
        return explicitWriteCommand.exec();

    }

    /**
     * The card is opened in try-with-resources, so it is closed after either path. Any exception
     * from either path is caught here, logged, and mapped to a message for the user, so callers
     * only ever see a failed response. Lost tags, connect failures and authentication failures get
     * fixed messages, the last one naming the sector. Other exceptions keep their own message.
     */
    private WriteTagResponse doWrite(Tag tag, MifareClassicTagWriteRequest mTagWriteRequest) {
        WriteTagResponse writeTagResponse;
        try (MifareClassic mfc = MifareClassic.get(tag)) {
            if(mTagWriteRequest.isWriteTrailer()) {//写控制块
                writeTagResponse = this.doWriteTrailer(mfc, mTagWriteRequest);
            } else {//写普通块
                writeTagResponse = this.exec(mfc, mTagWriteRequest);
            }
        } catch (Exception e) {
            String error = e.getMessage();
            if(e instanceof TagLostException) {
                error = "写入数据时请勿移开卡片";
            } else if(e instanceof TagConnectFailedException) {
                error = "未检测到任何标签";
            } else if(e instanceof AuthenticationFailedException) {
                error = "扇区:" + ((AuthenticationFailedException)e).getSector() + "认证失败";
            }
            Log.e(TAG,error, e);
            writeTagResponse = MifareClassicWriteTagResponse.failed(error);
        }
        return writeTagResponse;
    }

    /**
     * Entries are written in the iteration order of the request's sorted map. An authentication
     * failure is recorded against that entry's key and the loop goes on to the next entry. Any
     * other exception is rethrown and aborts the rest of the writes. The response is marked
     * successful even when some entries failed authentication, so callers must check each result
     * in the map.
     */
    private MifareClassicWriteTagResponse exec(MifareClassic mfc, MifareClassicTagWriteRequest mWriteRequest) throws IOException {
        MifareClassicWriteTagResponse response = new MifareClassicWriteTagResponse();

        //按区块编号排序的待写入区块
        TreeMap<String, MifareClassicTagOpBaseRequest.MifareClassicOpMemory> sortedOpMemoryMap = mWriteRequest.getBlockSortedMemoryMap();

        Map<String, ServiceResult<String>> resultMap = new HashMap<>();
        AuthHandler<MifareClassic> authHandler = this.getAuthHandler(mWriteRequest);
        for(Map.Entry<String,MifareClassicTagOpBaseRequest.MifareClassicOpMemory> keyAndOpMap : sortedOpMemoryMap.entrySet()) {
            String key = keyAndOpMap.getKey();
            MifareClassicTagOpBaseRequest.MifareClassicOpMemory opMemory = keyAndOpMap.getValue();
            // A null or empty value becomes an empty string, so an empty entry still writes a
            // zero-filled buffer.
            String data = TextUtils.isEmpty(opMemory.getValue()) ? "" : opMemory.getValue();
            int block = opMemory.getBlock();
            ServiceResult<String> result = new ServiceResult<>();
            try (MifareClassicBlockDataOutputStream os = new MifareClassicBlockDataOutputStream(mfc, authHandler, -1, block)) {
                // The buffer always spans the whole requested area. For example, size 2 with value
                // "abc" gives 2 × 16 = 32 bytes: 3 UTF-8 bytes followed by 29 zeros. Longer data
                // is cut to the buffer length.
                byte[] buf = new byte[opMemory.getSize() * MifareClassic.BLOCK_SIZE];
                byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);//默认使用UTF-8
                System.arraycopy(dataBytes, 0, buf, 0, Math.min(dataBytes.length, buf.length));
                os.write(buf);
                result.setSuccess(true);
            } catch (Exception e) {
                Log.e(TAG, String.format("写入数据 block:%s size:%s value:%s 失败:%s", opMemory.getBlock(), opMemory.getSize(), opMemory.getValue(), e.getMessage()));
                if(e instanceof AuthenticationFailedException) {
                    result.setMessage(e.getMessage());
                    result.setSuccess(false);
                } else {
                    throw e;
                }
            }
            resultMap.put(key, result);
        }
        response.setData(resultMap);
        response.setSuccess(true);
        return response;
    }



    /**
     * A new handler is built on each call. It authenticates every sector with the keys and the
     * key-A/key-B choice from this request.
     */
    private AuthHandler<MifareClassic> getAuthHandler(MifareClassicTagWriteRequest mWriteRequest) {
        return new AbstractAuthHandler() {

            @Override
            public boolean doAuthenticate(MifareClassic mifareClassic, int sector) throws IOException {
                return auth(mifareClassic, sector, mWriteRequest);
            }
        };
    }

    private boolean auth(MifareClassic mfc, int sector, MifareClassicTagWriteRequest mTagWriteRequest) throws IOException {
        return MifareClassicSupport.authenticate(mfc, sector, mTagWriteRequest.isUseKeyA(), mTagWriteRequest.getKeyA(), mTagWriteRequest.getKeyB());
    }
}
