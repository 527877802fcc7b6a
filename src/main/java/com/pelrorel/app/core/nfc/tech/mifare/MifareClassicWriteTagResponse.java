/*
 * Carries the result of a MIFARE Classic write as a WriteTagResponse and is built field by field
 * through setters. failed() sets only success false and the message, so newTrailer and data stay
 * null.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import com.pelrorel.app.core.model.ServiceResult;
import com.pelrorel.app.core.nfc.WriteTagResponse;

import java.util.Map;

/**
 * Result of a MIFARE Classic write: one entry per memory key, or the new trailer.
 */
public class MifareClassicWriteTagResponse implements WriteTagResponse {
    private boolean success;
    private String failureMessage;
    private String newTrailer;
    /**
     * Each entry has its own ServiceResult, so within one response some entries can succeed and
     * others fail.
     */
    private Map<String, ServiceResult<String>> data;

    public static MifareClassicWriteTagResponse failed(String failureMessage) {
        MifareClassicWriteTagResponse response = new MifareClassicWriteTagResponse();
        response.setSuccess(false);
        response.setFailureMessage(failureMessage);
        return response;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    public void setNewTrailer(String newTrailer) {
        this.newTrailer = newTrailer;
    }

    public void setData(Map<String, ServiceResult<String>> data) {
        this.data = data;
    }
}
