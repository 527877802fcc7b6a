/*
 * Handler contract; a non-null onEvent result is sent back as the reply.
 */
package com.pelrorel.app.core.js;

public interface JsEventHandler {

    boolean canHandle(JsEvent event);

    String onEvent(JsEvent event, JsBridge jsBridge);
}
