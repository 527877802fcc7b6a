/*
 * IOException wrapping a connection failure; AbstractTagReader maps it to a no-tag message.
 */
package com.pelrorel.app.core.nfc;

import java.io.IOException;

/**
 * NFC标签连接异常，如:未连接, 连接失败等情况
 *
 */
public class TagConnectFailedException extends IOException {
	public TagConnectFailedException(Throwable e) {
		super(e);
	}
}
