/*
 * Result of a tag read, used for both outcomes. A success carries the tag IDs and optional tag
 * info, while failed() builds one holding only a message and the exception.
 */
package com.pelrorel.app.core.nfc;

/**
 * Read Response
 *
 */
public class ReadTagResponse {
	
	private String tagId;
	private String reverseTagId;
	private TagInfo tagInfo; //tag 有用数据
	
	private String failureMessage;
	/**
	 * Transient, so serialization keeps the failure message but drops the exception.
	 */
	private transient Throwable exception;
	
	public String getTagId() {
		return tagId;
	}
	
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
	
	public void setReverseTagId(String reverseTagId) {
		this.reverseTagId = reverseTagId;
	}
	
	public String getReverseTagId() {
		return reverseTagId;
	}
	
	public void setTagInfo(TagInfo tagInfo) {
		this.tagInfo = tagInfo;
	}
	
	public TagInfo getTagInfo() {
		return tagInfo;
	}
	
	public void setFailureMessage(String failureMessage) {
		this.failureMessage = failureMessage;
	}
	
	public String getFailureMessage() {
		return failureMessage;
	}
	
	public void setException(Throwable exception) {
		this.exception = exception;
	}
	
	public Throwable getException() {
		return exception;
	}
	
	/**
	 * The exception may be null, as in the missing-tag case.
	 */
	public static ReadTagResponse failed(Exception e, String failureMessage) {
		ReadTagResponse readTagResponse = new ReadTagResponse();
		readTagResponse.setFailureMessage(failureMessage);
		readTagResponse.setException(e);
		return readTagResponse;
	}
}
