/*
 * Reads a tag into a ReadTagResponse; failure may come back in the response or as a thrown
 * IOException.
 */
package com.pelrorel.app.core.nfc;

import android.nfc.Tag;

import com.pelrorel.app.core.nfc.tech.ReadTagRequest;

import java.io.IOException;

/**
 *
 * <p>
 * NFC标签读取接口
 *
 */
public interface TagReader {
	ReadTagResponse readTag(Tag tag, ReadTagRequest request) throws IOException;
}
