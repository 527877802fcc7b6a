/*
 * Dagger factory that exposes the module's jsInvoker provider method as a Factory. The constructor
 * and create() only store the module and the component provider. get() fetches a component and
 * passes it to the static jsInvoker, which calls the module and throws if the module returns null.
 */
package com.pelrorel.app.dagger.module;

import com.pelrorel.app.core.js.JsInvoker;
import com.pelrorel.app.core.webview.WebViewComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WebViewModule_JsInvokerFactory implements Factory<JsInvoker> {
  private final WebViewModule module;

  private final Provider<WebViewComponent> webViewComponentProvider;

  public WebViewModule_JsInvokerFactory(
      WebViewModule module, Provider<WebViewComponent> webViewComponentProvider) {
    this.module = module;
    this.webViewComponentProvider = webViewComponentProvider;
  }

  @Override
  public JsInvoker get() {
    // The provider is asked on every call, so any reuse of the component depends on how that
    // provider is scoped.
    return jsInvoker(module, webViewComponentProvider.get());
  }

  public static WebViewModule_JsInvokerFactory create(
      WebViewModule module, Provider<WebViewComponent> webViewComponentProvider) {
    return new WebViewModule_JsInvokerFactory(module, webViewComponentProvider);
  }

  public static JsInvoker jsInvoker(WebViewModule instance, WebViewComponent webViewComponent) {
    return Preconditions.checkNotNull(
        instance.jsInvoker(webViewComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
