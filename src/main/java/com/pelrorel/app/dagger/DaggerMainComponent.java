/*
 * Builds the object graph for MainActivity from MainModule, WebViewModule and ManufactureModule
 * plus the parent ApplicationComponent, then sets it into the activity's fields. The builder
 * collects all four inputs, and the constructor wires every provider in dependency order. The
 * inject method then hands each provider's object to MainActivity_MembersInjector. Every local
 * provider is wrapped in DoubleCheck, so each object is created on the first inject and then
 * shared, both between the objects that depend on it and across later inject calls on the same
 * component.
 */
package com.pelrorel.app.dagger;

import com.pelrorel.app.activity.MainActivity;
import com.pelrorel.app.activity.MainActivity_MembersInjector;
import com.pelrorel.app.component.activity.ActivityLifeCycleListener;
import com.pelrorel.app.component.file.DownloadFileCleaner;
import com.pelrorel.app.component.webview.H5Loader;
import com.pelrorel.app.core.FileDownloader;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.core.js.JsEventHandler;
import com.pelrorel.app.core.js.JsEventListener;
import com.pelrorel.app.core.js.JsInvoker;
import com.pelrorel.app.core.rfid.RFIDModuleController;
import com.pelrorel.app.core.scanner.ScannerController;
import com.pelrorel.app.core.webview.FileChooser;
import com.pelrorel.app.core.webview.FileNameResolver;
import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.dagger.module.MainModule;
import com.pelrorel.app.dagger.module.MainModule_ActivityLifeCycleListenerFactory;
import com.pelrorel.app.dagger.module.MainModule_DefaultJsEventHandlersFactory;
import com.pelrorel.app.dagger.module.MainModule_DefaultJsEventListenersFactory;
import com.pelrorel.app.dagger.module.MainModule_DownloadFileCleanerFactory;
import com.pelrorel.app.dagger.module.MainModule_FileDownloaderFactory;
import com.pelrorel.app.dagger.module.MainModule_FileNameResolverFactory;
import com.pelrorel.app.dagger.module.MainModule_FileViewerFactory;
import com.pelrorel.app.dagger.module.MainModule_ImageFileChooserFactory;
import com.pelrorel.app.dagger.module.MainModule_RequestPermissionFactory;
import com.pelrorel.app.dagger.module.ManufactureModule;
import com.pelrorel.app.dagger.module.ManufactureModule_InitRfidModuleControllerFactory;
import com.pelrorel.app.dagger.module.ManufactureModule_ScannerControllerFactory;
import com.pelrorel.app.dagger.module.WebViewModule;
import com.pelrorel.app.dagger.module.WebViewModule_H5LoaderFactory;
import com.pelrorel.app.dagger.module.WebViewModule_JsInvokerFactory;
import com.pelrorel.app.dagger.module.WebViewModule_WebViewComponentFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class DaggerMainComponent implements MainComponent {
  /**
   * Parent component; only its sharedPreferences is used, and it is read on every inject rather
   * than cached here.
   */
  private final ApplicationComponent applicationComponent;

  private Provider<FileNameResolver> fileNameResolverProvider;

  private Provider<FileViewer> fileViewerProvider;

  private Provider<FileDownloader> fileDownloaderProvider;

  private Provider<FileChooser> imageFileChooserProvider;

  private Provider<DownloadFileCleaner> downloadFileCleanerProvider;

  private Provider<String[]> requestPermissionProvider;

  private Provider<WebViewComponent> webViewComponentProvider;

  private Provider<H5Loader> h5LoaderProvider;

  private Provider<JsInvoker> jsInvokerProvider;

  private Provider<ScannerController> scannerControllerProvider;

  private Provider<RFIDModuleController> initRfidModuleControllerProvider;

  private Provider<ActivityLifeCycleListener> activityLifeCycleListenerProvider;

  private Provider<List<JsEventHandler>> defaultJsEventHandlersProvider;

  private Provider<List<JsEventListener>> defaultJsEventListenersProvider;

  /**
   * Stores only the parent component for later lookups; the three modules are needed just while
   * initialize builds the providers, so no field keeps them.
   */
  private DaggerMainComponent(MainModule mainModuleParam, WebViewModule webViewModuleParam,
      ManufactureModule manufactureModuleParam, ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;
    initialize(mainModuleParam, webViewModuleParam, manufactureModuleParam, applicationComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final MainModule mainModuleParam, final WebViewModule webViewModuleParam,
      final ManufactureModule manufactureModuleParam,
      final ApplicationComponent applicationComponentParam) {
    // Order matters here: a provider must be assigned before it is passed into a later factory, or
    // that factory would capture null. The resolver and viewer therefore come first, because
    // fileDownloader takes both.
    this.fileNameResolverProvider = DoubleCheck.provider(MainModule_FileNameResolverFactory.create(mainModuleParam));
    this.fileViewerProvider = DoubleCheck.provider(MainModule_FileViewerFactory.create(mainModuleParam));
    // The downloader receives the same cached resolver and viewer providers that the web view
    // component gets below, so both share one FileNameResolver and one FileViewer instance.
    this.fileDownloaderProvider = DoubleCheck.provider(MainModule_FileDownloaderFactory.create(mainModuleParam, fileNameResolverProvider, fileViewerProvider));
    this.imageFileChooserProvider = DoubleCheck.provider(MainModule_ImageFileChooserFactory.create(mainModuleParam));
    this.downloadFileCleanerProvider = DoubleCheck.provider(MainModule_DownloadFileCleanerFactory.create(mainModuleParam));
    this.requestPermissionProvider = DoubleCheck.provider(MainModule_RequestPermissionFactory.create(mainModuleParam));
    // Depends on four providers assigned above. It must come before h5Loader and jsInvoker, which
    // both take it, so all three work on one WebViewComponent.
    this.webViewComponentProvider = DoubleCheck.provider(WebViewModule_WebViewComponentFactory.create(webViewModuleParam, fileDownloaderProvider, imageFileChooserProvider, fileNameResolverProvider, fileViewerProvider));
    this.h5LoaderProvider = DoubleCheck.provider(WebViewModule_H5LoaderFactory.create(webViewModuleParam, webViewComponentProvider));
    this.jsInvokerProvider = DoubleCheck.provider(WebViewModule_JsInvokerFactory.create(webViewModuleParam, webViewComponentProvider));
    // The scanner and RFID controllers both take the jsInvoker provider, so they share one
    // JsInvoker and, through it, the same WebViewComponent.
    this.scannerControllerProvider = DoubleCheck.provider(ManufactureModule_ScannerControllerFactory.create(manufactureModuleParam, jsInvokerProvider));
    this.initRfidModuleControllerProvider = DoubleCheck.provider(ManufactureModule_InitRfidModuleControllerFactory.create(manufactureModuleParam, jsInvokerProvider));
    // These last three depend on MainModule alone, so they could sit anywhere in this method
    // without breaking the wiring.
    this.activityLifeCycleListenerProvider = DoubleCheck.provider(MainModule_ActivityLifeCycleListenerFactory.create(mainModuleParam));
    this.defaultJsEventHandlersProvider = DoubleCheck.provider(MainModule_DefaultJsEventHandlersFactory.create(mainModuleParam));
    this.defaultJsEventListenersProvider = DoubleCheck.provider(MainModule_DefaultJsEventListenersFactory.create(mainModuleParam));
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    // Fetching the downloader first also creates the resolver and viewer it depends on. The web
    // view fetch below then reuses those cached instances instead of making new ones.
    MainActivity_MembersInjector.injectFileDownloader(instance, fileDownloaderProvider.get());
    MainActivity_MembersInjector.injectFileChooser(instance, imageFileChooserProvider.get());
    MainActivity_MembersInjector.injectDownloadFileCleaner(instance, downloadFileCleanerProvider.get());
    MainActivity_MembersInjector.injectRequestPermission(instance, requestPermissionProvider.get());
    MainActivity_MembersInjector.injectWebView(instance, webViewComponentProvider.get());
    MainActivity_MembersInjector.injectH5Loader(instance, h5LoaderProvider.get());
    MainActivity_MembersInjector.injectJsInvoker(instance, jsInvokerProvider.get());
    MainActivity_MembersInjector.injectScannerController(instance, scannerControllerProvider.get());
    MainActivity_MembersInjector.injectRfidModuleController(instance, initRfidModuleControllerProvider.get());
    // Delegates to the parent on each injection. If the parent returns null, this throws
    // NullPointerException with the given message, because the component method is not marked
    // nullable.
    MainActivity_MembersInjector.injectSharedPreferences(instance, Preconditions.checkNotNull(applicationComponent.sharedPreferences(), "Cannot return null from a non-@Nullable component method"));
    MainActivity_MembersInjector.injectActivityLifeCycleListener(instance, activityLifeCycleListenerProvider.get());
    MainActivity_MembersInjector.injectDefaultJsEventHandlers(instance, defaultJsEventHandlersProvider.get());
    MainActivity_MembersInjector.injectDefaultJsEventListeners(instance, defaultJsEventListenersProvider.get());
    return instance;
  }

  public static final class Builder {
    private MainModule mainModule;

    private WebViewModule webViewModule;

    private ManufactureModule manufactureModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    /**
     * Each setter rejects null immediately; calling a setter twice keeps the last value.
     */
    public Builder mainModule(MainModule mainModule) {
      this.mainModule = Preconditions.checkNotNull(mainModule);
      return this;
    }

    public Builder webViewModule(WebViewModule webViewModule) {
      this.webViewModule = Preconditions.checkNotNull(webViewModule);
      return this;
    }

    public Builder manufactureModule(ManufactureModule manufactureModule) {
      this.manufactureModule = Preconditions.checkNotNull(manufactureModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    /**
     * All four inputs are mandatory. A missing one throws IllegalStateException naming its class
     * before any provider is built.
     */
    public MainComponent build() {
      Preconditions.checkBuilderRequirement(mainModule, MainModule.class);
      Preconditions.checkBuilderRequirement(webViewModule, WebViewModule.class);
      Preconditions.checkBuilderRequirement(manufactureModule, ManufactureModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerMainComponent(mainModule, webViewModule, manufactureModule, applicationComponent);
    }
  }
}
