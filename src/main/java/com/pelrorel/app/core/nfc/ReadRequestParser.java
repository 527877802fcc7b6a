package com.pelrorel.app.core.nfc;

import com.pelrorel.app.core.nfc.tech.ReadTagRequest;

/**
 * NFC数据解析接口
 */
public interface ReadRequestParser {
	/**
	 * 解析出数据
	 *
	 * @param data 业务数据
	 * @return ReadRequest代表可以请求的数据
	 * @throws RequestParseException 解析失败时抛出
	 */
	ReadTagRequest parse(Object data) throws RequestParseException;
	
}
