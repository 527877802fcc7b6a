/*
 * Base request holding the key settings shared by tag reads and writes (which key to use, plus the
 * key A and key B bytes) and a map of named block regions. Key strings are parsed by strToBytes,
 * and every constructor rejects a request whose selected key is null. getBlockSortedMemoryMap
 * returns the regions in block order for the reader to walk.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.tech.MifareClassic;
import android.text.TextUtils;

import com.pelrorel.app.utils.CodecUtils;

import java.util.Map;
import java.util.TreeMap;

public abstract class MifareClassicTagOpBaseRequest {
    private final boolean useKeyA;
    /**
     * A密钥
     **/
    private final byte[] keyA;
    /**
     * B密钥
     **/
    private final byte[] keyB;


    /**
     * Maps a region name to its block range; it has no default and must be set before
     * getBlockSortedMemoryMap is called.
     */
    private Map<String, MifareClassicOpMemory> memoryMap;

    /**
     * A "0x"-prefixed string is decoded as hex when that yields at least len bytes, and all of
     * them are returned, so 8 hex bytes give 8 bytes even for len 6; shorter hex such as "0xABCD",
     * and any other string, goes to CodecUtils.strToBytes as full text, prefix included.
     */
    protected byte[] strToBytes(String str, int len) {
        byte[] bytes;
        if (str.toLowerCase().startsWith("0x")) {
            bytes = CodecUtils.hex2Bytes(str.substring(2));
            if (bytes.length >= len) {
                return bytes;
            }
        }
        return CodecUtils.strToBytes(str, len);
    }

    public MifareClassicTagOpBaseRequest() {
        this(true, MifareClassic.KEY_DEFAULT, MifareClassic.KEY_DEFAULT);
    }


    /**
     * @param keyAStr default(ffffffffffff)
     * @param keyBStr default(ffffffffffff)
     **/
    public MifareClassicTagOpBaseRequest(boolean useKeyA, String keyAStr, String keyBStr) {
        this.useKeyA = useKeyA;
        // A null or empty key string falls back to KEY_DEFAULT, so this constructor never leaves a
        // key null.
        if (!TextUtils.isEmpty(keyAStr)) {
            this.keyA = strToBytes(keyAStr, 6);
        } else {
            this.keyA = MifareClassic.KEY_DEFAULT;
        }

        if (!TextUtils.isEmpty(keyBStr)) {
            this.keyB = strToBytes(keyBStr, 6);
        } else {
            this.keyB = MifareClassic.KEY_DEFAULT;
        }
        assertInValidState();
    }

    /**
     * Arrays are stored as passed; one key may be null as long as useKeyA does not select it.
     */
    public MifareClassicTagOpBaseRequest(boolean useKeyA, byte[] keyA, byte[] keyB) {
        this.useKeyA = useKeyA;
        this.keyA = keyA;
        this.keyB = keyB;
        assertInValidState();
    }

    private void assertInValidState() {
        if (keyA == null && keyB == null) {
            throw new IllegalArgumentException("Either keyA or keyB must be specified");
        }

        if (useKeyA && keyA == null) {
            throw new IllegalArgumentException("useKeyA is set to true, keyA cannot be null");
        }

        if (!useKeyA && keyB == null) {
            throw new IllegalArgumentException("useKeyA is set to false, keyB cannot be null");
        }
    }

    public boolean isUseKeyA() {
        return useKeyA;
    }

    public byte[] getKeyA() {
        return keyA;
    }

    public byte[] getKeyB() {
        return keyB;
    }

    public void setMemoryMap(Map<String, MifareClassicOpMemory> addressMap) {
        this.memoryMap = addressMap;
    }

    public Map<String, MifareClassicOpMemory> getMemoryMap() {
        return memoryMap;
    }

    public TreeMap<String, MifareClassicOpMemory> getBlockSortedMemoryMap() {
        TreeMap<String, MifareClassicOpMemory> sortedOpMemoryMap;
        // The comparator looks each name up in memoryMap, so it works only for names in that map;
        // regions c at block 1 and a and b both at block 4 come out as c, a, b.
        sortedOpMemoryMap = new TreeMap<>((o1, o2) -> {
            MifareClassicOpMemory addressInfo1 = memoryMap.get(o1);
            MifareClassicOpMemory addressInfo2 = memoryMap.get(o2);
            if (o1 == null || o2 == null) {
                return -1;
            }
            // Regions that start at the same block are ordered by name, so none is dropped.
            int byBlock = addressInfo1.getBlock() - addressInfo2.getBlock();
            return byBlock != 0 ? byBlock : o1.compareTo(o2);
        });
        sortedOpMemoryMap.putAll(memoryMap);
        return sortedOpMemoryMap;
    }


    /**
     * One named region: block is the absolute start block, size the number of 16-byte blocks read
     * from it (1 unless given), and value a text slot.
     */
    public static class MifareClassicOpMemory {
        private int block;
        private int size;
        private String value;

        public MifareClassicOpMemory() {
        }

        public MifareClassicOpMemory(int block) {
            this(block, 1);
        }

        public MifareClassicOpMemory(int block, int size) {
            this.block = block;
            this.size = size;
        }

        public int getBlock() {
            return block;
        }

        public void setBlock(int block) {
            this.block = block;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }
}
