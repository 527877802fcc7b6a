/*
 * Adapts MainModule.defaultJsEventListeners to Dagger's Factory; the static method calls the
 * module and guards against null with the shown message. The module builds a fresh list of ten new
 * listeners per call, so calling get twice gives two independent lists.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.core.js.JsEventListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

public final class MainModule_DefaultJsEventListenersFactory implements Factory<List<JsEventListener>> {
  private final MainModule module;

  public MainModule_DefaultJsEventListenersFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public List<JsEventListener> get() {
    return defaultJsEventListeners(module);
  }

  public static MainModule_DefaultJsEventListenersFactory create(MainModule module) {
    return new MainModule_DefaultJsEventListenersFactory(module);
  }

  public static List<JsEventListener> defaultJsEventListeners(MainModule instance) {
    return Preconditions.checkNotNull(
        instance.defaultJsEventListeners(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
