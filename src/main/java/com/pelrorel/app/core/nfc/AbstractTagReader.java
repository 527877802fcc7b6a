/*
 * Turns an Android NFC tag into a ReadTagResponse. readTag checks for a null tag and delegates to
 * doReadCardInfo. It turns any exception into a failed response with a user-facing message instead
 * of throwing. doReadCardInfo records the tag ID in two hex encodings from CodecUtils, and only
 * when a request is given does it call the subclass's readTagInfo for the payload.
 */
package com.pelrorel.app.core.nfc;

import android.nfc.Tag;
import android.nfc.TagLostException;

import com.pelrorel.app.core.nfc.tech.ReadTagRequest;
import com.pelrorel.app.utils.CodecUtils;
import com.tencent.mars.xlog.Log;

import java.io.IOException;

/**
 * <p>
 * NFC标签读取抽象类
 */
public abstract class AbstractTagReader implements TagReader {
	
	public static final String TAG = AbstractTagReader.class.getSimpleName();
	
	/**
	 * @see TagReader#readTag(Tag,ReadTagRequest)
	 */
	@Override
	public ReadTagResponse readTag(Tag tag, ReadTagRequest request) {
		ReadTagResponse response;
		
		// A null tag yields a failed response with no exception attached.
		if (tag == null) {
			response = ReadTagResponse.failed(null, "未检测到任何标签");
		} else {
			try {
				response = doReadCardInfo(tag, request);
			} catch (Exception e) {
				String error = e.getMessage();
				
				// Known exception types get fixed messages; any other keeps its own message, with
				// its cause appended on a new line when present.
				if (e instanceof TagLostException) {
					error = "读取数据时请勿移开卡片";
				} else if (e instanceof TagConnectFailedException) {
					error = "未检测到任何标签";
				} else if (e instanceof AuthenticationFailedException) {
					error = "扇区:" + ((AuthenticationFailedException) e).getSector() + "认证失败";
				} else if (e.getCause() != null) {
					error += "\n" + e.getCause().toString();
				}
				Log.e(TAG,"读取NFC标签出现异常 :" + error, e);
				response = ReadTagResponse.failed(e, error);
			}
		}
		
		return response;
	}
	
	private ReadTagResponse doReadCardInfo(Tag tag, ReadTagRequest request) throws IOException {
		ReadTagResponse readTagResponse = new ReadTagResponse();
		String hexTagId = CodecUtils.bytes2Hex(tag.getId());
		String reverseHexTagId = CodecUtils.reverseBytesToHex(tag.getId());
		readTagResponse.setTagId(hexTagId);
		readTagResponse.setReverseTagId(reverseHexTagId);
		// With a null request only the two IDs are filled in and the tag info stays null.
		if (request != null) {
			TagInfo tagInfo = readTagInfo(tag , request);//读取标签数据
			readTagResponse.setTagInfo(tagInfo);
			Log.d(TAG, "读取NFC tagId:" + hexTagId + ",数据返回:" + tagInfo);
		}
		
		return readTagResponse;
	}
	
	/**
	 * 读取标签信息
	 *
	 * @param tag NFC标签
	 * @param request 读取标签请求信息
	 * @return 返回标签信息
	 * @throws IOException 读取校验信息异常时抛出, 如校验不通过
	 */
	public abstract TagInfo readTagInfo(Tag tag, ReadTagRequest request) throws IOException;
}
