/*
 * Listener contract; it is notified of events but never answers the page.
 */
package com.pelrorel.app.core.js;

public interface JsEventListener {

    boolean canHandle(JsEvent event);

    void onEvent(JsEvent event, JsBridge jsBridge);
}
