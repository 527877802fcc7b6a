/*
 * Fallback for events whose type is the UNKNOWN constant: it shows the raw parameter in a short
 * toast and sends no reply to JS.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.content.Context;
import android.widget.Toast;

import com.pelrorel.app.constants.JsEventConstants;
import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventListener;

/**
 * JS→Native: 默认实现
 *
 */
public class DefaultJsEventListener extends ContextContainer implements JsEventListener {

    public DefaultJsEventListener(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(JsEvent jsEvent) {
        // getEventType is called on directly, so a null event type throws here rather than
        // returning false.
        return jsEvent.getEventType().equals(JsEventConstants.UNKNOWN);
    }

    @Override
    public void onEvent(JsEvent jsEvent, JsBridge jsBridge) {

        Toast.makeText(context, "param: " + jsEvent.getParam() + " !!!", Toast.LENGTH_SHORT).show();
    }
}
