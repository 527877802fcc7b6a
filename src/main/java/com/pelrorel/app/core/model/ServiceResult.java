/*
 * Carries a success flag, a payload and a message. The failed factories build the failure form,
 * with success false and data null, and the two-argument form also keeps the exception. That
 * exception is for native code only: being transient, it is left out of the JSON.
 */
package com.pelrorel.app.core.model;

/**
 * Result of a native operation as the page receives it (serialised to JSON).
 */
public class ServiceResult<T> {
    private boolean success;
    private T data;
    private String message;
    /**
     * Transient, as in ReadTagResponse: the message carries the failure to the page.
     */
    private transient Throwable exception;

    /**
     * Leaves success false and data and message null until the setters fill them.
     */
    public ServiceResult() {
    }

    public ServiceResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public static <T> ServiceResult<T> failed(String message) {
        ServiceResult<T> result = new ServiceResult<>(false, null);
        result.setMessage(message);
        return result;
    }

    /**
     * Builds on failed(message) and then attaches the exception, so the message and the cause are
     * set together.
     */
    public static <T> ServiceResult<T> failed(Exception e, String message) {
        ServiceResult<T> result = failed(message);
        result.setException(e);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
