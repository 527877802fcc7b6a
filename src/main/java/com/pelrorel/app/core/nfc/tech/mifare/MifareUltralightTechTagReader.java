/*
 * Reads a fixed 532-byte image, which is 133 pages of 4 bytes, from a MIFARE Ultralight tag. The
 * read is done in bulk reads of 4 pages and returned as raw data in a TagInfo. readTagInfo
 * connects inside try-with-resources, so the tag is closed even when a read fails.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;

import com.pelrorel.app.core.nfc.AbstractTagReader;
import com.pelrorel.app.core.nfc.TagInfo;
import com.pelrorel.app.core.nfc.tech.ReadTagRequest;

import java.io.IOException;

/**
 * 读Mifare超轻卡：MifareUltralight
 *
 */
public class MifareUltralightTechTagReader extends AbstractTagReader {

    public static  final String TAG = "MifareUltralightReader";

    //每次读取4页/每页4字节
    private static final int BULK_READ_PAGE_COUNT = 4;

    private static byte[] readFromTag(MifareUltralight tag)
            throws IOException
    {
        // Reads start at pages 0, 4, … 132, which is 34 reads. Each read must return exactly 16
        // bytes, or the whole read fails.
        int pagesToRead = 133;
        byte[] tagData = new byte[532]; //532 bytes (133 pages)
        for(int i = 0; i < pagesToRead; i += BULK_READ_PAGE_COUNT)
        {
            byte[] readResult = tag.readPages(i);
            if (readResult == null || readResult.length != BULK_READ_PAGE_COUNT * MifareUltralight.PAGE_SIZE)
            {
                throw new IllegalStateException("Invalid read result size");
            }

            int start = i * MifareUltralight.PAGE_SIZE;
            // Only the last read is clipped. At page 132 the start offset is 528, so only 532 −
            // 528 = 4 of its 16 bytes are copied.
            int len = Math.min(readResult.length, tagData.length - start);
            //readPages will read no more than 16 bytes (4 pages) from the chip.
            System.arraycopy(readResult, 0, tagData, start, len);
        }

        return tagData;
    }

    @Override
    public TagInfo readTagInfo(Tag tag, ReadTagRequest readTagRequest) throws IOException {
        try(MifareUltralight mifare = MifareUltralight.get(tag)) {
            if(mifare == null) {
                // MifareUltralight.get returns null when the tag does not support this technology,
                // and this is reported as an unchecked exception.
                throw new RuntimeException("Error getting tag data. Possibly not a NTAG215");
            }
            mifare.connect();
            byte[] tagData = readFromTag(mifare);
            return new TagInfo(null, tagData);
        }
    }
}
