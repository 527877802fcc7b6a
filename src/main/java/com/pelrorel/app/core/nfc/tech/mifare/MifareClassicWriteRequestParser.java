/*
 * Turns a JSON object into a MIFARE Classic write request that the tag writer can use. Missing
 * fields fall back to defaults: key A is used, block and sector are -1, the block count is 1, and
 * strings are empty. The optional "mem" object becomes a map of per-entry block, size and value
 * descriptions. Any input other than a JSONObject gives null.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.text.TextUtils;

import com.pelrorel.app.core.nfc.WriteRequestParser;
import com.pelrorel.app.core.nfc.WriteTagRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MifareClassicWriteRequestParser implements WriteRequestParser {

    private static class Holder {
        public static final MifareClassicWriteRequestParser INSTANCE = new MifareClassicWriteRequestParser();
    }

    private MifareClassicWriteRequestParser() {

    }

    public static MifareClassicWriteRequestParser get() {
        return Holder.INSTANCE;
    }

    /**
     * Returns null for any input other than a JSONObject, so callers must handle a missing
     * request.
     */
    @Override
    public WriteTagRequest parse(Object param) {
        if(param instanceof JSONObject) {
            return this.parseWriteTagRequest((JSONObject) param);
        }
        return null;
    }

    private MifareClassicTagWriteRequest parseWriteTagRequest(JSONObject requestParam) {
        boolean useKeyA = requestParam.optBoolean("useKeyA", true);
        // optString returns an empty string when the key is absent, so a key that is not given
        // reaches the request as "" rather than null.
        String keyA = requestParam.optString("keyA");
        String keyB = requestParam.optString("keyB");
        MifareClassicTagWriteRequest request = new MifareClassicTagWriteRequest(useKeyA, keyA, keyB);
        // 块号，默认-1
        int block = requestParam.optInt("block", -1);
        request.setBlock(block);
        // 块数，默认1
        int blockSize = requestParam.optInt("blockSize", 1);
        request.setBlockSize(blockSize);
        // 扇区号
        int sector = requestParam.optInt("sector", -1);
        request.setSector(sector);
        //数据
        String data = requestParam.optString("data");
        request.setData(data);

        String newKeyA = requestParam.optString("newKeyA");
        request.setNewKeyA(newKeyA);

        String newKeyB = requestParam.optString("newKeyB");
        request.setNewKeyB(newKeyB);
        // 访问控制位，为空时不设置
        String ac = requestParam.optString("ac");
        if(!TextUtils.isEmpty(ac)) {
            request.setAccessControl(ac);
        }
        // A numeric userData is narrowed to one byte, keeping only the low 8 bits, so 300 becomes
        // 44. A string is passed as-is to the string setter. Any other type, or a missing value,
        // leaves the field unset.
        Object userData = requestParam.opt("userData");
        if(userData instanceof Number) {
            request.setUserDataByte(((Number)userData).byteValue());
        } else if(userData instanceof String) {
            request.setUserDataByte((String) userData);
        }
        boolean resetDataBlock = requestParam.optBoolean("resetDataBlock",false);
        request.setResetDataBlock(resetDataBlock);
        boolean writeTrailer = requestParam.optBoolean("writeTrailer",false);
        request.setWriteTrailer(writeTrailer);
        JSONObject mem = requestParam.optJSONObject("mem");
        if(mem != null) {
            Map<String, MifareClassicTagOpBaseRequest.MifareClassicOpMemory> writeMemoryMap = this.parseMemMap(mem);
            request.setMemoryMap(writeMemoryMap);
        }
        return request;
    }

    /**
     * Each key of "mem" names one write entry. Keys whose value is not a JSON object are skipped
     * silently. Entry order is not kept here, because the writer reads the entries back through
     * the request's sorted map.
     */
    private Map<String, MifareClassicTagOpBaseRequest.MifareClassicOpMemory> parseMemMap(JSONObject mem) {
        Map<String, MifareClassicTagOpBaseRequest.MifareClassicOpMemory> writeMemoryMap = new HashMap<>();
        Iterator<String> keys = mem.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject memOpt = mem.optJSONObject(key);
            if(memOpt != null) {
                MifareClassicTagOpBaseRequest.MifareClassicOpMemory mifareClassicOpMemory = new MifareClassicTagOpBaseRequest.MifareClassicOpMemory();
                int block = memOpt.optInt("block", -1);
                mifareClassicOpMemory.setBlock(block);
                int blockSize = memOpt.optInt("size", 1);
                mifareClassicOpMemory.setSize(blockSize);

                String value = memOpt.optString("value", "");
                mifareClassicOpMemory.setValue(value);
                writeMemoryMap.put(key, mifareClassicOpMemory);
            }
        }
        return writeMemoryMap;
    }
}
