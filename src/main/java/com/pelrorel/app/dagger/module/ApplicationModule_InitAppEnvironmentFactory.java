/*
 * Adapts ApplicationModule.initAppEnvironment to Dagger's Factory: get and the static
 * initAppEnvironment both call the module method, and Preconditions.checkNotNull turns a null
 * result into a NullPointerException with the shown message. Nothing is cached here, so each get
 * builds a fresh AppEnvironment by scanning BuildConfig again.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.component.AppEnvironment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_InitAppEnvironmentFactory implements Factory<AppEnvironment> {
  private final ApplicationModule module;

  public ApplicationModule_InitAppEnvironmentFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public AppEnvironment get() {
    return initAppEnvironment(module);
  }

  public static ApplicationModule_InitAppEnvironmentFactory create(ApplicationModule module) {
    return new ApplicationModule_InitAppEnvironmentFactory(module);
  }

  public static AppEnvironment initAppEnvironment(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.initAppEnvironment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
