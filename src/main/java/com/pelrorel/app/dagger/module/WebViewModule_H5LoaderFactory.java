/*
 * Dagger factory that exposes the module's h5Loader provider method as a Factory. The constructor
 * and create() only store the module and the component provider. get() fetches a component and
 * passes it to the static h5Loader, which calls the module and throws if the module returns null.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.component.webview.H5Loader;
import com.pelrorel.app.core.webview.WebViewComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WebViewModule_H5LoaderFactory implements Factory<H5Loader> {
  private final WebViewModule module;

  private final Provider<WebViewComponent> webViewComponentProvider;

  public WebViewModule_H5LoaderFactory(
      WebViewModule module, Provider<WebViewComponent> webViewComponentProvider) {
    this.module = module;
    this.webViewComponentProvider = webViewComponentProvider;
  }

  @Override
  public H5Loader get() {
    // The provider is asked on every call, so any reuse of the component depends on how that
    // provider is scoped.
    return h5Loader(module, webViewComponentProvider.get());
  }

  public static WebViewModule_H5LoaderFactory create(
      WebViewModule module, Provider<WebViewComponent> webViewComponentProvider) {
    return new WebViewModule_H5LoaderFactory(module, webViewComponentProvider);
  }

  public static H5Loader h5Loader(WebViewModule instance, WebViewComponent webViewComponent) {
    return Preconditions.checkNotNull(
        instance.h5Loader(webViewComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
