package com.pelrorel.app.core.nfc;

/**
 * 写标签响应
 *
 */
public interface WriteTagResponse {
}
