/*
 * A value object describing a card's layout. A card holds a list of MifareSector, and each sector
 * holds its index, an auth flag and a list of MifareBlock. Each block records its sector, its
 * index, and its content as raw bytes and as hex text. There are setters but no getters, and
 * toString gives a nested dump of the whole card.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import java.util.List;

/**
 * Structure of a MIFARE Classic card: its sectors and their blocks.
 */
public class MifareClassicCardMetadata {
    private String type;
    private int sectorCount;
    private int blockCount;
    private int size;
    private List<MifareSector> sectors;

    public void setType(String type) {
        this.type = type;
    }

    public void setSectorCount(int sectorCount) {
        this.sectorCount = sectorCount;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSectors(List<MifareSector> sectors) {
        this.sectors = sectors;
    }

    @Override
    public String toString() {
        // Printing the sectors list calls each MifareSector.toString, which calls each
        // MifareBlock.toString, so one call prints the whole card; a null list prints as "null".
        return "MifareClassicCardMetadata{type='" + type + "', sectorCount=" + sectorCount + ", blockCount="
                + blockCount + ", size=" + size + ", sectors=" + sectors + '}';
    }

    public static class MifareSector {
        private boolean auth;
        private int sectorIndex;
        private List<MifareBlock> blocks;

        public void setAuth(boolean auth) {
            this.auth = auth;
        }

        public void setSectorIndex(int sectorIndex) {
            this.sectorIndex = sectorIndex;
        }

        public void setBlocks(List<MifareBlock> blocks) {
            this.blocks = blocks;
        }

        @Override
        public String toString() {
            return "MifareSector{auth=" + auth + ", sectorIndex=" + sectorIndex + ", blocks=" + blocks + '}';
        }
    }

    public static class MifareBlock {
        /**
         * Repeats the index of the owning sector; it is set apart from MifareSector.sectorIndex,
         * and nothing here keeps the two equal.
         */
        private int sector;
        private int index;
        /**
         * data and hexData are set separately, and nothing here checks that one is the hex form of
         * the other.
         */
        private byte[] data;
        private String hexData;

        public void setSector(int sector) {
            this.sector = sector;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setHexData(String hexData) {
            this.hexData = hexData;
        }

        @Override
        public String toString() {
            // Leaves out the data array, so a block's content shows only through hexData.
            return "MifareBlock{sector=" + sector + ", index=" + index + ", hexData='" + hexData + "'}";
        }
    }
}
