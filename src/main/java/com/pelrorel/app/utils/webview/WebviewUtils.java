/*
 * Turns a jump request map into JavaScript calls on the page's windowNativeBridge object: an
 * optional tagRead for a message id, then a gotoView route chosen by type. When no WebView is
 * given, the raw values go into MainApplication.appParam and no script is run. Each value placed
 * inside a quoted script string first passes through escapeJsString.
 */
package com.pelrorel.app.utils.webview;

import android.util.Log;

import com.pelrorel.app.MainApplication;
import com.pelrorel.app.core.webview.WebViewComponent;

import java.util.Map;

/**
 * webview工具
 */
public class WebviewUtils {

	public static final String TAG = "WebviewUtils";
	/**
	 * 跳转H5页面
	 * @param webView 为null时参数暂存到MainApplication.appParam
	 * @param param 跳转参数
	 */
	@Deprecated
	public static void gotoH5View(WebViewComponent webView ,Map<String, Object> param) {
		// The map values are cast to String, so a non-String entry under any of these keys throws
		// ClassCastException.
		String type = (String) param.get("type");
		String id = (String) param.get("id");
		String forwardUrl = (String) param.get("url");
		String messageId = (String) param.get("messageId_");
		// A null or blank message id skips marking the message as read.
		if(messageId != null && !"".equals(messageId.trim())){
			try {
				// 设置消息为已读
				String tagReadUrl = "javascript:windowNativeBridge.tagRead('" + escapeJsString(messageId) + "')";
				if(webView == null){
					MainApplication.appParam.put("messageId_", messageId);
				}else{
					webView.loadUrl(tagReadUrl);
				}
			} catch (Exception e) {
				Log.e(TAG, "调用js回调错误：" + "方法名：" + "tagRead" + ","  + "错误信息：" + e.getMessage());
			}
		}
		if(type == null || "".equals(type.trim())){
			return;
		}
		// Types other than "0" and "1" load nothing.
		String url = null;
		switch (type) {
		case "0":
			// Type "0" routes to the given url as a hash path; url "a/b" gives gotoView('#/a/b').
			url = "javascript:windowNativeBridge.gotoView('#/" + escapeJsString(forwardUrl) + "')";
			break;
		case "1": 
			url = "javascript:windowNativeBridge.gotoView('#/repair/repairTaskDetail?taskId=" + escapeJsString(id) + "')";
			break;
		default:
			break;
		}
		// Without a WebView, type, id and url are saved even when the type matched no route.
		if(webView == null){
			MainApplication.appParam.put("type", type);
			MainApplication.appParam.put("id", id);
			MainApplication.appParam.put("url", forwardUrl);
		}else if(url != null){
			Log.e(TAG , "跳转页面：" + url);
			webView.loadUrl(url);
		}

	}

	/**
	 * 将文本转义为可放入JavaScript字符串字面量中的形式
	 */
	private static String escapeJsString(String value) {
		// String.valueOf turns null into "null", so a missing value still yields a valid literal.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "/?=&._-".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

}
