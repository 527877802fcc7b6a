/*
 * Turns a JSON object into a MifareClassicTagReadRequest, filling absent fields with defaults and
 * converting the optional mem object into named block ranges; any other parameter type gives null.
 * Reached as a singleton through get().
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import com.pelrorel.app.core.nfc.ReadRequestParser;
import com.pelrorel.app.core.nfc.tech.ReadTagRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MifareClassicReadRequestParser implements ReadRequestParser {


    private MifareClassicReadRequestParser() {
    }

    public static MifareClassicReadRequestParser get() {
        return MifareClassicReadRequestParser.Holder.INSTANCE;
    }


    @Override
    public ReadTagRequest parse(Object param) {
        return param instanceof JSONObject ? parseReadTagRequest((JSONObject) param) : null;
    }

    private MifareClassicTagReadRequest parseReadTagRequest(JSONObject requestParam) {
        // Defaults when a key is absent: useKeyA true, keyA and keyB optString's own default,
        // block -1, blockSize 1, sector -1, returnMetadata false. Example: {"sector":2} gives a
        // request for sector 2 with everything else at these defaults.
        boolean useKeyA = requestParam.optBoolean("useKeyA", true);
        String keyA = requestParam.optString("keyA");
        String keyB = requestParam.optString("keyB");
        MifareClassicTagReadRequest request = new MifareClassicTagReadRequest(useKeyA, keyA, keyB);
        int block = requestParam.optInt("block", -1);
        request.setBlock(block);
        int blockSize = requestParam.optInt("blockSize", 1);
        request.setBlockSize(blockSize);
        int sector = requestParam.optInt("sector", -1);
        request.setSector(sector);
        boolean returnMetadata = requestParam.optBoolean("returnMetadata", false);
        request.setReturnMetadata(returnMetadata);
        JSONObject mem = requestParam.optJSONObject("mem");

        if (mem != null) {
            Map<String, MifareClassicTagOpBaseRequest.MifareClassicOpMemory> readMemoryMap = parseMemMap(mem);
            request.setMemoryMap(readMemoryMap);
        }


        return request;
    }

    /**
     * Each mem entry whose value is an object becomes one memory range under the same key, read
     * from "block" (default -1) and "size" (default 1, not "blockSize"); entries with other values
     * are skipped. Example: {"id":{"block":4,"size":2}} maps "id" to block 4, size 2.
     */
    private Map<String, MifareClassicTagOpBaseRequest.MifareClassicOpMemory> parseMemMap(JSONObject mem) {
        Map<String, MifareClassicTagOpBaseRequest.MifareClassicOpMemory> readMemoryMap = new HashMap<>();
        Iterator<String> keys = mem.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject memOpt = mem.optJSONObject(key);
            if (memOpt == null)
                continue;
            MifareClassicTagOpBaseRequest.MifareClassicOpMemory mifareClassicOpMemory = new MifareClassicTagOpBaseRequest.MifareClassicOpMemory();
            int block = memOpt.optInt("block", -1);
            mifareClassicOpMemory.setBlock(block);

            int blockSize = memOpt.optInt("size", 1);
            mifareClassicOpMemory.setSize(blockSize);
            readMemoryMap.put(key, mifareClassicOpMemory);
        }
        return readMemoryMap;
    }

    /**
     * Created once on the first get(), through class initialization.
     */
    private static class Holder {
        public static final MifareClassicReadRequestParser INSTANCE = new MifareClassicReadRequestParser();
    }
}
