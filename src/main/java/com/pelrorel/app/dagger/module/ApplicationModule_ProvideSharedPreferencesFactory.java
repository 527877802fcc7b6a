/*
 * Adapts ApplicationModule.provideSharedPreferences to Dagger's Factory interface. create wraps a
 * module, and get delegates to the static provideSharedPreferences, which can also be called
 * directly with any module instance.
 */
package com.pelrorel.app.dagger.module;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls the module for the SharedPreferences every time get() runs. This class keeps no instance
 * between calls.
 */
public final class ApplicationModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideSharedPreferencesFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module);
  }

  public static ApplicationModule_ProvideSharedPreferencesFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideSharedPreferencesFactory(module);
  }

  public static SharedPreferences provideSharedPreferences(ApplicationModule instance) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message, so
    // null never reaches the code that receives the preferences.
    return Preconditions.checkNotNull(
        instance.provideSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
