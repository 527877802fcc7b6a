/*
 * Implements ApplicationComponent by pulling each object from ApplicationModule through factory
 * providers. The builder requires a module, and the constructor wires the providers once. The
 * accessor methods then read from those providers. SharedPreferences, Storage and AppEnvironment
 * are created on first request and reused afterwards, while MainApplication is fetched from the
 * module anew on every call.
 */
package com.pelrorel.app.dagger;

import android.content.SharedPreferences;

import com.pelrorel.app.MainApplication;
import com.pelrorel.app.component.AppEnvironment;
import com.pelrorel.app.component.file.Storage;
import com.pelrorel.app.dagger.module.ApplicationModule;
import com.pelrorel.app.dagger.module.ApplicationModule_InitAppEnvironmentFactory;
import com.pelrorel.app.dagger.module.ApplicationModule_MainApplicationFactory;
import com.pelrorel.app.dagger.module.ApplicationModule_ProvideSharedPreferencesFactory;
import com.pelrorel.app.dagger.module.ApplicationModule_StorageFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  private final ApplicationModule applicationModule;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<Storage> storageProvider;

  private Provider<AppEnvironment> initAppEnvironmentProvider;

  private DaggerApplicationComponent(ApplicationModule applicationModuleParam) {
    this.applicationModule = applicationModuleParam;
    initialize(applicationModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Wraps each factory in DoubleCheck so that the module method runs at most once per component,
   * and later get calls return the cached instance; this gives the singleton behaviour declared on
   * the interface.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam) {
    this.provideSharedPreferencesProvider = DoubleCheck.provider(ApplicationModule_ProvideSharedPreferencesFactory.create(applicationModuleParam));
    this.storageProvider = DoubleCheck.provider(ApplicationModule_StorageFactory.create(applicationModuleParam));
    this.initAppEnvironmentProvider = DoubleCheck.provider(ApplicationModule_InitAppEnvironmentFactory.create(applicationModuleParam));
  }

  @Override
  public SharedPreferences sharedPreferences() {
    return provideSharedPreferencesProvider.get();
  }

  @Override
  public MainApplication mainApplication() {
    // Not cached here: each call goes back to the module, so whether callers share an instance
    // depends on what the module method returns.
    return ApplicationModule_MainApplicationFactory.mainApplication(applicationModule);
  }

  @Override
  public Storage getStorage() {
    return storageProvider.get();
  }

  @Override
  public AppEnvironment appEnvironment() {
    return initAppEnvironmentProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Rejects null at once with a NullPointerException, rather than failing later inside build.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public ApplicationComponent build() {
      // Throws IllegalStateException if applicationModule was never set, since every provider
      // needs it.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      return new DaggerApplicationComponent(applicationModule);
    }
  }
}
