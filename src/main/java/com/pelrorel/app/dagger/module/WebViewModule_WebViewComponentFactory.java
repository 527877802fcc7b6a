/*
 * Dagger factory that exposes the module's webViewComponent provider method as a Factory. It holds
 * the module and one provider for each of the four file collaborators. get() resolves all four
 * providers and hands the results to the static webViewComponent, which calls the module and
 * rejects a null result. The factory itself caches nothing, so scoping has to come from whatever
 * wraps it.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.core.FileDownloader;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.core.webview.FileChooser;
import com.pelrorel.app.core.webview.FileNameResolver;
import com.pelrorel.app.core.webview.WebViewComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WebViewModule_WebViewComponentFactory implements Factory<WebViewComponent> {
  private final WebViewModule module;

  private final Provider<FileDownloader> fileDownloaderProvider;

  private final Provider<FileChooser> fileChooserProvider;

  private final Provider<FileNameResolver> fileNameResolverProvider;

  private final Provider<FileViewer> fileViewerProvider;

  public WebViewModule_WebViewComponentFactory(
      WebViewModule module,
      Provider<FileDownloader> fileDownloaderProvider,
      Provider<FileChooser> fileChooserProvider,
      Provider<FileNameResolver> fileNameResolverProvider,
      Provider<FileViewer> fileViewerProvider) {
    this.module = module;
    this.fileDownloaderProvider = fileDownloaderProvider;
    this.fileChooserProvider = fileChooserProvider;
    this.fileNameResolverProvider = fileNameResolverProvider;
    this.fileViewerProvider = fileViewerProvider;
  }

  @Override
  public WebViewComponent get() {
    // All four providers are resolved on every call, in parameter order: downloader, chooser, name
    // resolver, viewer. The module then picks the wrapper type and builds a new component each
    // time.
    return webViewComponent(
        module,
        fileDownloaderProvider.get(),
        fileChooserProvider.get(),
        fileNameResolverProvider.get(),
        fileViewerProvider.get());
  }

  public static WebViewModule_WebViewComponentFactory create(
      WebViewModule module,
      Provider<FileDownloader> fileDownloaderProvider,
      Provider<FileChooser> fileChooserProvider,
      Provider<FileNameResolver> fileNameResolverProvider,
      Provider<FileViewer> fileViewerProvider) {
    return new WebViewModule_WebViewComponentFactory(
        module,
        fileDownloaderProvider,
        fileChooserProvider,
        fileNameResolverProvider,
        fileViewerProvider);
  }

  public static WebViewComponent webViewComponent(
      WebViewModule instance,
      FileDownloader fileDownloader,
      FileChooser fileChooser,
      FileNameResolver fileNameResolver,
      FileViewer fileViewer) {
    // Dagger's checkNotNull throws a NullPointerException with this message if the module's
    // builder chain ever yields null.
    return Preconditions.checkNotNull(
        instance.webViewComponent(fileDownloader, fileChooser, fileNameResolver, fileViewer),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
