package com.pelrorel.app.core.nfc;

/**
 * 写NFC 数据解析器接口
 */
public interface WriteRequestParser {
	
	/**
	 * 解析请求
	 * @param request 请求信息
	 * @return 解析后的写标签请求
	 */
	WriteTagRequest parse(Object request);
	
}
