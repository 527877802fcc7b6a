/*
 * Unchecked wrapper for a parsing failure that keeps the original cause.
 */
package com.pelrorel.app.core.nfc;

/**
 * 请求解析错误
 */
public class RequestParseException extends RuntimeException {

	public RequestParseException(Throwable throwable) {
		super(throwable);
	}
}
