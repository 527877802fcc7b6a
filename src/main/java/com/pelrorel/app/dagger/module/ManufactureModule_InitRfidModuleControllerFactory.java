/*
 * Adapts ManufactureModule.initRfidModuleController to Dagger's Factory, holding the module and a
 * provider of the JsInvoker it needs. The static method calls the module with an invoker and
 * throws a NullPointerException with the shown message if null is returned.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.core.js.JsInvoker;
import com.pelrorel.app.core.rfid.RFIDModuleController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ManufactureModule_InitRfidModuleControllerFactory implements Factory<RFIDModuleController> {
  private final ManufactureModule module;

  private final Provider<JsInvoker> jsInvokerProvider;

  public ManufactureModule_InitRfidModuleControllerFactory(
      ManufactureModule module, Provider<JsInvoker> jsInvokerProvider) {
    this.module = module;
    this.jsInvokerProvider = jsInvokerProvider;
  }

  /**
   * The invoker is fetched from its provider on every get, before the controller is built, so a
   * failing provider prevents construction.
   */
  @Override
  public RFIDModuleController get() {
    return initRfidModuleController(module, jsInvokerProvider.get());
  }

  public static ManufactureModule_InitRfidModuleControllerFactory create(
      ManufactureModule module, Provider<JsInvoker> jsInvokerProvider) {
    return new ManufactureModule_InitRfidModuleControllerFactory(module, jsInvokerProvider);
  }

  public static RFIDModuleController initRfidModuleController(ManufactureModule instance,
      JsInvoker jsInvoker) {
    return Preconditions.checkNotNull(
        instance.initRfidModuleController(jsInvoker),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
