/*
 * Contract for adding and removing JsEventListener instances at runtime.
 */
package com.pelrorel.app.core.js;

public interface JsEventListenerRegistry {

    void register(JsEventListener jsEventListener);

    void unregister(JsEventListener jsEventListener);
}
