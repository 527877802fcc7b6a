/*
 * Adapts MainModule.imageFileChooser to Dagger's Factory; get forwards to the static method, which
 * has the module build a new ImageFileChooser over its activity and throws a NullPointerException
 * with the shown message on null.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.core.webview.FileChooser;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainModule_ImageFileChooserFactory implements Factory<FileChooser> {
  private final MainModule module;

  public MainModule_ImageFileChooserFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public FileChooser get() {
    return imageFileChooser(module);
  }

  public static MainModule_ImageFileChooserFactory create(MainModule module) {
    return new MainModule_ImageFileChooserFactory(module);
  }

  public static FileChooser imageFileChooser(MainModule instance) {
    return Preconditions.checkNotNull(
        instance.imageFileChooser(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
