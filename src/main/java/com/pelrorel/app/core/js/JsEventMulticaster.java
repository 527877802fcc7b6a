/*
 * Contract for dispatching one JsEvent to the registered handlers.
 */
package com.pelrorel.app.core.js;

public interface JsEventMulticaster {

    void multicastEvent(JsEvent jsEvent);
}
