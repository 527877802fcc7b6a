package com.pelrorel.app.core.nfc;

/**
 * 写标签请求
 *
 */
public interface WriteTagRequest{
	/**
	 * 获取标签表示数据
	 * @return 标签表示数据
	 */
	String getData();
	
}
