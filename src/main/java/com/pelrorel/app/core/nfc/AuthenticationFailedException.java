/*
 * IOException that carries the number of the sector whose authentication failed, which
 * AbstractTagReader reads to build its message.
 */
package com.pelrorel.app.core.nfc;

import java.io.IOException;

/**
 * 扇区认证失败时抛出
 *
 */
public class AuthenticationFailedException extends IOException {
	
	private final int sector;
	
	public AuthenticationFailedException(int sector) {
		this(sector, "扇区" + sector + "认证失败");
	}
	
	public AuthenticationFailedException(int sector, String message) {
		super(message);
		this.sector = sector;
	}
	
	public int getSector() {
		return sector;
	}
}
