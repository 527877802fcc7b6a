/*
 * Singleton reader that opens a MifareClassic tech for a tag and reads the request's memory
 * regions in block order through MifareClassicBlockDataInputStream. The stream authenticates
 * sectors through an AuthHandler built from the request's key settings. Each region gets a
 * ServiceResult under its name: trimmed text on success, or the message of an
 * AuthenticationFailedException. Any other IOException aborts the whole read.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import com.pelrorel.app.core.model.ServiceResult;
import com.pelrorel.app.core.nfc.AbstractTagReader;
import com.pelrorel.app.core.nfc.AuthenticationFailedException;
import com.pelrorel.app.core.nfc.TagInfo;
import com.pelrorel.app.core.nfc.tech.ReadTagRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MifareClassicTechTagReader extends AbstractTagReader {
    public static final String TAG = "MifareClassicTagReader";
    /**
     * Used when no request is given: authenticate with key A set to KEY_DEFAULT.
     */
    private static final MifareClassicTagReadRequest DEFAULT_INTERACT_CONFIG = new MifareClassicTagReadRequest(true, MifareClassic.KEY_DEFAULT, MifareClassic.KEY_DEFAULT);

    private MifareClassicTechTagReader() {
    }

    public static MifareClassicTechTagReader get() {
        return Holder.INSTANCE;
    }

    @Override
    public TagInfo readTagInfo(Tag tag, ReadTagRequest request) throws IOException {
        TagInfo tagInfo = null;
        MifareClassicTagReadRequest mReadRequest = null;
        // A request of another type is not an error: mReadRequest stays null and null is returned.
        if (request == null) {
            mReadRequest = DEFAULT_INTERACT_CONFIG;
        } else {
            if (request instanceof MifareClassicTagReadRequest) {
                mReadRequest = (MifareClassicTagReadRequest) request;
            }
        }
        if (mReadRequest != null) {
            // try-with-resources closes the tag connection once all regions are read, also when an
            // exception escapes.
            try (MifareClassic mifareClassic = MifareClassic.get(tag)) {
                tagInfo = this.exec(mifareClassic, mReadRequest);
            }
        }
        return tagInfo;
    }


    private TagInfo exec(MifareClassic mifareClassic, MifareClassicTagReadRequest mReadRequest) throws IOException {
        TreeMap<String, MifareClassicTagOpBaseRequest.MifareClassicOpMemory> sortedOpMemoryMap = mReadRequest.getBlockSortedMemoryMap();
        // A HashMap, so the results do not keep the block order in which they were read.
        Map<String, ServiceResult<String>> resultMap = new HashMap<>();
        // Each sector authentication goes to MifareClassicSupport.authenticate with the request's
        // chosen key, which also connects the tag first.
        AuthHandler<MifareClassic> authHandler = new AbstractAuthHandler() {
            @Override
            public boolean doAuthenticate(MifareClassic mifareClassic, int sectorIndex) throws IOException {
                return MifareClassicTechTagReader.this.authenticate(mifareClassic, mReadRequest, sectorIndex);
            }
        };

        for (Map.Entry<String, MifareClassicTagOpBaseRequest.MifareClassicOpMemory> keyAndOpMap : sortedOpMemoryMap.entrySet()) {
            String key = keyAndOpMap.getKey();
            MifareClassicTagReadRequest.MifareClassicOpMemory opMemory = keyAndOpMap.getValue();
            int block = opMemory.getBlock();
            // The buffer holds size whole blocks, so 3 blocks give 48 bytes; only the count
            // actually read is decoded.
            byte[] dataBuffer = new byte[opMemory.getSize() * MifareClassic.BLOCK_SIZE];
            ServiceResult<String> result = new ServiceResult<>();
            try {
                try (MifareClassicBlockDataInputStream is = new MifareClassicBlockDataInputStream(mifareClassic, authHandler, -1, block)) {
                    int read = is.read(dataBuffer);
                    String blockPayLoad = new String(dataBuffer, 0, read, StandardCharsets.UTF_8);
                    result.setSuccess(true);
                    // trim strips characters up to U+0020, zero bytes included, so a block holding
                    // "abc" followed by 13 padding zeros reads back as "abc".
                    result.setData(blockPayLoad.trim());
                }
            } catch (IOException e) {
                // An authentication failure is recorded against its region, and the remaining
                // regions are still read.
                if (e instanceof AuthenticationFailedException) {
                    result.setMessage(e.getMessage());
                    result.setSuccess(false);
                } else {
                    throw e;
                }
            }
            resultMap.put(key, result);
        }
        return new TagInfo(null, resultMap);
    }

    private boolean authenticate(MifareClassic mifareClassic, MifareClassicTagReadRequest readRequest, int sectorIndex) throws IOException {
        return MifareClassicSupport.authenticate(mifareClassic, sectorIndex, readRequest.isUseKeyA(), readRequest.getKeyA(), readRequest.getKeyB());
    }

    private static class Holder {
        /**
         * Created on the first call to get(), when the JVM initialises this holder class.
         */
        public static final MifareClassicTechTagReader INSTANCE = new MifareClassicTechTagReader();
    }
}
