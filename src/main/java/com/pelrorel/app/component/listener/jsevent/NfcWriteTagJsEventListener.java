/*
 * Handles the NFC write-data JS event and passes OperationType.WRITE to
 * AbstractNfcTagOperateListener, which does the rest.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.content.Context;

import com.pelrorel.app.constants.JsEventConstants;
import com.pelrorel.app.core.js.JsEvent;

public class NfcWriteTagJsEventListener extends AbstractNfcTagOperateListener {
    public static final String TAG = NfcWriteTagJsEventListener.class.getSimpleName();

    public NfcWriteTagJsEventListener(Context context) {
        super(context, OperationType.WRITE);
    }


    @Override
    public boolean canHandle(JsEvent event) {
        // Unlike the read listener, this match is case-sensitive.
        return JsEventConstants.NFC_WRITE_DATA.equals(event.getEventType());
    }
}
