/*
 * Exposes ApplicationModule.storage through Dagger's Factory interface; each get goes through the
 * static storage method, which makes the module build a new Storage and rejects a null result with
 * the shown message, and this class keeps no instance between calls.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.component.file.Storage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_StorageFactory implements Factory<Storage> {
  private final ApplicationModule module;

  public ApplicationModule_StorageFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Storage get() {
    return storage(module);
  }

  public static ApplicationModule_StorageFactory create(ApplicationModule module) {
    return new ApplicationModule_StorageFactory(module);
  }

  public static Storage storage(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.storage(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
