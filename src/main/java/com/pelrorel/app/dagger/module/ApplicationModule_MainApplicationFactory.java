/*
 * Wraps ApplicationModule.mainApplication as a Dagger Factory; get forwards to the static
 * mainApplication, which asks the module for its held application and throws a
 * NullPointerException with the shown message if that is null, as when the module was constructed
 * with a null application.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.MainApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_MainApplicationFactory implements Factory<MainApplication> {
  private final ApplicationModule module;

  public ApplicationModule_MainApplicationFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public MainApplication get() {
    return mainApplication(module);
  }

  public static ApplicationModule_MainApplicationFactory create(ApplicationModule module) {
    return new ApplicationModule_MainApplicationFactory(module);
  }

  public static MainApplication mainApplication(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.mainApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
