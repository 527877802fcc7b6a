/*
 * Handles the NFC read-data JS event, matched ignoring case. Everything beyond the match is
 * inherited from AbstractNfcTagOperateListener, which is given OperationType.READ.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.content.Context;

import com.pelrorel.app.constants.JsEventConstants;
import com.pelrorel.app.core.js.JsEvent;

/**
 * nfc读标签
 */
public class NfcReadTagJsEventListener extends AbstractNfcTagOperateListener {

    public NfcReadTagJsEventListener(Context context) {
        super(context, OperationType.READ);
    }

    @Override
    public boolean canHandle(JsEvent event) {
        return JsEventConstants.NFC_READ_DATA.equalsIgnoreCase(event.getEventType());
    }

}
