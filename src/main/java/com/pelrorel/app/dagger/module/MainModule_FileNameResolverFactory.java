/*
 * Adapts MainModule.fileNameResolver to Dagger's Factory; get calls the static method, which asks
 * the module for a new DefaultFileNameResolver and throws a NullPointerException with the shown
 * message if null comes back.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.core.webview.FileNameResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainModule_FileNameResolverFactory implements Factory<FileNameResolver> {
  private final MainModule module;

  public MainModule_FileNameResolverFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public FileNameResolver get() {
    return fileNameResolver(module);
  }

  public static MainModule_FileNameResolverFactory create(MainModule module) {
    return new MainModule_FileNameResolverFactory(module);
  }

  public static FileNameResolver fileNameResolver(MainModule instance) {
    return Preconditions.checkNotNull(
        instance.fileNameResolver(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
