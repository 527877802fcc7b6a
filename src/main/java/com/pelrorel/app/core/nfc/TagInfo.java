package com.pelrorel.app.core.nfc;

import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicCardMetadata;

/**
 * What was read from a tag: the card's structure, or the data asked for.
 */
public class TagInfo {
    private final MifareClassicCardMetadata metadata;
    private final Object data;

    public TagInfo(MifareClassicCardMetadata metadata, Object data) {
        this.metadata = metadata;
        this.data = data;
    }

    @Override
    public String toString() {
        return "TagInfo{metadata=" + metadata + ", data=" + data + '}';
    }
}
