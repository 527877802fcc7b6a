/*
 * Adapts MainModule.fileViewer to Dagger's Factory; each get reads the WEBVIEW_IMPL property again
 * through the module, so the viewer type follows the environment at call time, and a null result
 * fails with the shown message.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.core.FileViewer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainModule_FileViewerFactory implements Factory<FileViewer> {
  private final MainModule module;

  public MainModule_FileViewerFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public FileViewer get() {
    return fileViewer(module);
  }

  public static MainModule_FileViewerFactory create(MainModule module) {
    return new MainModule_FileViewerFactory(module);
  }

  public static FileViewer fileViewer(MainModule instance) {
    return Preconditions.checkNotNull(
        instance.fileViewer(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
