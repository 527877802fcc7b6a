/*
 * Adapts MainModule.downloadFileCleaner to Dagger's Factory; get forwards to the static method,
 * which calls the module and throws a NullPointerException with the shown message if it returned
 * null. Each call yields a new cleaner with its own 30-day expiry setting.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.component.file.DownloadFileCleaner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainModule_DownloadFileCleanerFactory implements Factory<DownloadFileCleaner> {
  private final MainModule module;

  public MainModule_DownloadFileCleanerFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public DownloadFileCleaner get() {
    return downloadFileCleaner(module);
  }

  public static MainModule_DownloadFileCleanerFactory create(MainModule module) {
    return new MainModule_DownloadFileCleanerFactory(module);
  }

  public static DownloadFileCleaner downloadFileCleaner(MainModule instance) {
    return Preconditions.checkNotNull(
        instance.downloadFileCleaner(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
