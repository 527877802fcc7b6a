/*
 * Opens an IsoDep connection to the given tag in a try-with-resources block, so it is closed on
 * every exit path; the tag id is fetched but not kept, and readTagInfo returns null.
 */
package com.pelrorel.app.core.nfc.tech.isodep;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelrorel.app.core.nfc.AbstractTagReader;
import com.pelrorel.app.core.nfc.TagInfo;
import com.pelrorel.app.core.nfc.tech.ReadTagRequest;

import java.io.IOException;

/**
 * 通过IsoDep实现对NFC Tag的读取。适用于NfcA和NfcB
 */
public class IsoDepTechTagReader extends AbstractTagReader {

    @Override
    public TagInfo readTagInfo(Tag tag, ReadTagRequest readTagRequest) throws IOException {
        try (IsoDep isoDep = IsoDep.get(tag)) {
            isoDep.connect();

            tag.getId();

            return null;
        }
    }
}
