/*
 * Fans each event out to listeners without ever answering the page. It accepts every event and
 * calls, in registration order, each listener whose canHandle returns true. A listener that throws
 * is logged and skipped. Registration goes to its JsEventListenerContainer, whose copy-on-write
 * list allows changes during a dispatch.
 */
package com.pelrorel.app.core.js;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NotifyJsEventHandler implements JsEventHandler, JsEventListenerRegistry {

    public static final String TAG = "NotifyJsEventHandler";

    private final JsEventListenerContainer jsEventListenerContainer;

    /**
     * Starts with no listeners, which can then be added through register.
     */
    public NotifyJsEventHandler() {
        this(new ArrayList<JsEventListener>());
    }

    public NotifyJsEventHandler(List<JsEventListener> listeners) {
        jsEventListenerContainer = new JsEventListenerContainer(listeners);
    }

    @Override
    public boolean canHandle(JsEvent jsEvent) {
        //处理所有事件，返回null不拦截
        return true;
    }

    @Override
    public String onEvent(JsEvent event, JsBridge jsBridge) {
        List<JsEventListener> list = jsEventListenerContainer.getListeners();
        if (null != list && !list.isEmpty()) {
            for (JsEventListener listener : list) {
                if (listener.canHandle(event)) {
                    try {
                        listener.onEvent(event, jsBridge);
                    } catch (Exception e) {
                        Log.e(TAG, "onEvent: listener=" + listener.getClass() + " process failed", e);
                    }
                }
            }
        }
        // Returning null tells JsBridge there is no reply, so it moves on to the next handler.
        return null;
    }


    @Override
    public void register(JsEventListener jsEventListener) {
        jsEventListenerContainer.register(jsEventListener);
    }

    @Override
    public void unregister(JsEventListener jsEventListener) {
        jsEventListenerContainer.unregister(jsEventListener);
    }
}
