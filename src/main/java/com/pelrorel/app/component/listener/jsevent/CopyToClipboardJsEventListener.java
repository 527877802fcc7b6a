/*
 * Copies text sent by the page to the system clipboard, taking the label and content from the
 * event's JSON parameters. Nothing is reported back to JS; problems just end the call, logging
 * only for empty content or bad JSON.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelrorel.app.constants.JsEventConstants;
import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS→Native: 复制内容到剪切板
 */
public class CopyToClipboardJsEventListener extends ContextContainer implements JsEventListener {

    public static final String TAG = "JsEventListener";
    public static final String PARAM_LABEL = "Label";
    public static final String PARAM_CONTENT = "Content";

    public CopyToClipboardJsEventListener(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(JsEvent jsEvent) {
        return JsEventConstants.COPY_TO_CLIPBOARD.equals(jsEvent.getEventType());
    }

    @Override
    public void onEvent(JsEvent jsEvent, JsBridge jsBridge) {
        ClipboardManager mClipboardManager = ( ClipboardManager ) context.getSystemService( Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the event is dropped without a log.
        if (mClipboardManager == null) {
            return;
        }
        try {
            JSONObject param = jsEvent.getJsonParam();
            if (param != null) {
                // getString throws when a key is missing, so a missing Label skips the copy
                // through the catch below instead of using the default label.
                String label = param.getString(PARAM_LABEL);
                String copyContent = param.getString(PARAM_CONTENT);
                // An empty label falls back to a default, but empty content aborts, leaving the
                // clipboard unchanged.
                if (TextUtils.isEmpty(label)) {
                    label = "Label";
                }
                if (TextUtils.isEmpty(copyContent)) {
                    Log.i(TAG,"CopyToClipboardJsEventListener get empty copy content ");
                    return;
                }
                ClipData mClipData = ClipData.newPlainText(label, copyContent);
                mClipboardManager.setPrimaryClip(mClipData);
            }

        } catch (JSONException e) {
            Log.e(TAG,"CopyToClipboardJsEventListener parse param failed ",e);
        }
    }
}
