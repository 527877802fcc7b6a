package com.pelrorel.app.core.nfc.tech;

/**
 * When true the reader also returns the tag's structure. MIFARE Classic requests default this to
 * false when the field is absent.
 */
public interface ReadTagRequest {

    /**
     * 返回NFC Tag的结构信息
     *
     * @return 返回NFC Tag的结构信息
     */
    boolean isReturnMetadata();
}
