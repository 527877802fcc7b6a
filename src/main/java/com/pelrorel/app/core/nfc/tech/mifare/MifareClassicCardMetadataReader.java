/*
 * Builds a MifareClassicCardMetadata: type, sector count, block count and size are taken from the
 * tag object, then after MifareClassicSupport.connect each chosen sector is authenticated through
 * the AuthHandler and, when that succeeds, all of its blocks are read. Sectors that fail are still
 * listed, with auth false and no blocks.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.tech.MifareClassic;

import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicCardMetadata.MifareBlock;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicCardMetadata.MifareSector;
import com.pelrorel.app.utils.CodecUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MifareClassicCardMetadataReader {

    private final MifareClassicTagReadRequest readRequest;

    private final MifareClassic mfc;

    private final AuthHandler<MifareClassic> authHandler;

    public MifareClassicCardMetadataReader(MifareClassic mfc, AuthHandler<MifareClassic> authHandler,
                                           MifareClassicTagReadRequest readRequest) {
        this.mfc = mfc;
        this.authHandler = authHandler;
        this.readRequest = readRequest;
    }

    public MifareClassicCardMetadata read() throws IOException {

        return resolveMetadata(mfc);
    }


    private MifareClassicCardMetadata resolveMetadata(MifareClassic mfc) throws IOException {
        MifareClassicCardMetadata metadata  = new MifareClassicCardMetadata();
        metadata.setType(MifareClassicSupport.getCardType(mfc.getType()));
        metadata.setSectorCount(mfc.getSectorCount());
        metadata.setBlockCount(mfc.getBlockCount());
        metadata.setSize(mfc.getSize());

        MifareClassicSupport.connect(mfc);

        List<MifareSector> sectors = readSectors(mfc);
        metadata.setSectors(sectors);

        return metadata;
    }


    private List<MifareSector> readSectors(MifareClassic mfc) throws IOException {
        int sectorCount = mfc.getSectorCount();
        List<MifareSector> sectors = new ArrayList<>(sectorCount);
        for (int sectorIndex = 0; sectorIndex < sectorCount; sectorIndex++) {
            // A sector of -1, the parser default, keeps every sector; 0 or more keeps only that
            // one, and a value at or above the sector count gives an empty list.
            if (readRequest.getSector() >= 0 && readRequest.getSector() != sectorIndex)
                continue;
            // Consecutive passes ask for different sectors, so an AbstractAuthHandler can reuse a
            // cached result only on the first pass, and only if it last handled that same sector.
            boolean authenticate = authHandler.authenticate(mfc, sectorIndex);

            MifareSector sector = new MifareSector();
            sector.setAuth(authenticate);
            sector.setSectorIndex(sectorIndex);

            if (authenticate) {
                //验证成功，读取Block
                List<MifareBlock> blocks = readSectorBlocks(mfc, sectorIndex);
                sector.setBlocks(blocks);
            }
            sectors.add(sector);
        }

        return sectors;
    }

    private List<MifareBlock> readSectorBlocks(MifareClassic mfc, int sectorIndex) throws IOException {
        // Reads every block of the sector, trailer included; with 4-block sectors, sector 2 gives
        // blocks 8 to 11. An IOException from any readBlock ends the whole read.
        int bCount = mfc.getBlockCountInSector(sectorIndex);
        int bIndex = mfc.sectorToBlock(sectorIndex);
        List<MifareBlock> blocks = new ArrayList<>(bCount);
        for (int i = 0; i < bCount; i++) {
            byte[] data = mfc.readBlock(bIndex + i);
            MifareBlock block = new MifareBlock();
            block.setSector(sectorIndex);
            block.setIndex(bIndex + i);
            block.setData(data);
            block.setHexData(CodecUtils.bytes2Hex(data));
            blocks.add(block);
        }

        return blocks;
    }


}
