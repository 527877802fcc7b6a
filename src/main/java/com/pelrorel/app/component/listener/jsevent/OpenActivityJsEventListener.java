/*
 * Listens for the __openActivity__ JS event, matched ignoring case, and opens the settings screen
 * through ActivityEvent.jumpTo. No callback is sent back to the page.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.content.Context;

import com.pelrorel.app.activity.ActivityEvent;
import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventListener;

/**
 * 通过jsbridge 打开另外一个activity
 */
public class OpenActivityJsEventListener extends ContextContainer implements JsEventListener {
    private static final String EVENT_TYPE = "__openActivity__";
    public static final String TAG = "OpenActivityListener";

    public OpenActivityJsEventListener(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(JsEvent event) {
        return EVENT_TYPE.equalsIgnoreCase(event.getEventType());
    }

    @Override
    public void onEvent(JsEvent event, JsBridge jsBridge) {
        // Event parameters are ignored: every matching event goes to SettingActivity, whatever the
        // page asked for.
        ActivityEvent.jumpTo(context, ActivityEvent.Connect.SettingActivity);
    }
}
