/*
 * Adapts MainModule.defaultJsEventHandlers to Dagger's Factory; get goes through the static
 * method, which calls the module and rejects null with the shown message. Every call produces a
 * new list holding new GetVersionJsEventHandler and GetH5ArchiveFileHandler objects, so two calls
 * here never return the same list.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.core.js.JsEventHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

public final class MainModule_DefaultJsEventHandlersFactory implements Factory<List<JsEventHandler>> {
  private final MainModule module;

  public MainModule_DefaultJsEventHandlersFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public List<JsEventHandler> get() {
    return defaultJsEventHandlers(module);
  }

  public static MainModule_DefaultJsEventHandlersFactory create(MainModule module) {
    return new MainModule_DefaultJsEventHandlersFactory(module);
  }

  public static List<JsEventHandler> defaultJsEventHandlers(MainModule instance) {
    return Preconditions.checkNotNull(
        instance.defaultJsEventHandlers(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
