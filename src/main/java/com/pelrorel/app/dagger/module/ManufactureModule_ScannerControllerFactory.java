/*
 * Adapts ManufactureModule.scannerController to Dagger's Factory, keeping the module and a
 * provider for the JsInvoker the controller's callback wraps. The static method passes an invoker
 * to the module and throws a NullPointerException with the shown message on a null result.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.core.js.JsInvoker;
import com.pelrorel.app.core.scanner.ScannerController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ManufactureModule_ScannerControllerFactory implements Factory<ScannerController> {
  private final ManufactureModule module;

  private final Provider<JsInvoker> jsInvokerProvider;

  public ManufactureModule_ScannerControllerFactory(
      ManufactureModule module, Provider<JsInvoker> jsInvokerProvider) {
    this.module = module;
    this.jsInvokerProvider = jsInvokerProvider;
  }

  /**
   * A new invoker lookup happens on each get, ahead of building the controller, so an exception
   * from the provider means no controller is created.
   */
  @Override
  public ScannerController get() {
    return scannerController(module, jsInvokerProvider.get());
  }

  public static ManufactureModule_ScannerControllerFactory create(
      ManufactureModule module, Provider<JsInvoker> jsInvokerProvider) {
    return new ManufactureModule_ScannerControllerFactory(module, jsInvokerProvider);
  }

  public static ScannerController scannerController(ManufactureModule instance, JsInvoker jsInvoker) {
    return Preconditions.checkNotNull(
        instance.scannerController(jsInvoker),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
