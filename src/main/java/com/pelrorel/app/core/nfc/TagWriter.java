package com.pelrorel.app.core.nfc;

import android.nfc.Tag;

import java.io.IOException;

/**
 * <p>
 * 发送命令给NFC标签
 *
 */
public interface TagWriter {
	
	/**
	 * 写入NFC标签信息
	 * @param tag NFC标签
	 * @param request 写入请求
	 * @return 响应结果
	 *
	 * @throws IOException 写入失败时抛出
	 */
	WriteTagResponse writeTag(Tag tag, WriteTagRequest request) throws IOException;
}
