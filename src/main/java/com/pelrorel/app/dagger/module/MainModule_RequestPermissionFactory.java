/*
 * Adapts MainModule.requestPermission to Dagger's Factory for String[]; each call gets a new array
 * from the module, base permissions followed by location ones, and a null array fails with the
 * shown message.
 */
package com.pelrorel.app.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainModule_RequestPermissionFactory implements Factory<String[]> {
  private final MainModule module;

  public MainModule_RequestPermissionFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public String[] get() {
    return requestPermission(module);
  }

  public static MainModule_RequestPermissionFactory create(MainModule module) {
    return new MainModule_RequestPermissionFactory(module);
  }

  public static String[] requestPermission(MainModule instance) {
    return Preconditions.checkNotNull(
        instance.requestPermission(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
