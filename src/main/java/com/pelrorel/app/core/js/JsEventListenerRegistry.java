package com.pelrorel.app.core.js;

public interface JsEventListenerRegistry {

    void registry(JsEventListener jsEventListener);

    void unRegistry(JsEventListener jsEventListener);
}
