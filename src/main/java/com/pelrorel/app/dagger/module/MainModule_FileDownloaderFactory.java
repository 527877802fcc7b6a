/*
 * Adapts MainModule.fileDownloader to Dagger's Factory. Unlike the no-argument factories, it holds
 * providers for the resolver and viewer and resolves them on each get, so the scoping those
 * providers apply decides whether the downloader sees shared or new instances; the static method
 * then calls the module and rejects a null result with the shown message.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.core.FileDownloader;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.core.webview.FileNameResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_FileDownloaderFactory implements Factory<FileDownloader> {
  private final MainModule module;

  private final Provider<FileNameResolver> fileNameResolverProvider;

  private final Provider<FileViewer> fileViewerProvider;

  public MainModule_FileDownloaderFactory(
      MainModule module,
      Provider<FileNameResolver> fileNameResolverProvider,
      Provider<FileViewer> fileViewerProvider) {
    this.module = module;
    this.fileNameResolverProvider = fileNameResolverProvider;
    this.fileViewerProvider = fileViewerProvider;
  }

  /**
   * Both providers are called before the module method, resolver first; an exception from either
   * stops the downloader from being built.
   */
  @Override
  public FileDownloader get() {
    return fileDownloader(module, fileNameResolverProvider.get(), fileViewerProvider.get());
  }

  public static MainModule_FileDownloaderFactory create(
      MainModule module,
      Provider<FileNameResolver> fileNameResolverProvider,
      Provider<FileViewer> fileViewerProvider) {
    return new MainModule_FileDownloaderFactory(module, fileNameResolverProvider, fileViewerProvider);
  }

  public static FileDownloader fileDownloader(MainModule instance,
      FileNameResolver fileNameResolver, FileViewer fileReader) {
    return Preconditions.checkNotNull(
        instance.fileDownloader(fileNameResolver, fileReader),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
