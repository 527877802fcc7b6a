/*
 * Sets the thirteen dependency fields of a MainActivity from thirteen javax.inject providers,
 * implementing Dagger's MembersInjector for that activity. The providers are captured once, by the
 * constructor or by the static create factory, and injectMembers later pulls one value from each
 * and passes it to a matching static inject method that writes the activity field directly. The
 * static inject methods can also be called on their own to set a single field without touching the
 * others. Because those methods assign fields of another class, every target field on MainActivity
 * must stay non-private or the assignments will not compile.
 */
package com.pelrorel.app.activity;

import android.content.SharedPreferences;

import com.pelrorel.app.component.activity.ActivityLifeCycleListener;
import com.pelrorel.app.component.file.DownloadFileCleaner;
import com.pelrorel.app.component.webview.H5Loader;
import com.pelrorel.app.core.FileDownloader;
import com.pelrorel.app.core.js.JsEventHandler;
import com.pelrorel.app.core.js.JsEventListener;
import com.pelrorel.app.core.js.JsInvoker;
import com.pelrorel.app.core.rfid.RFIDModuleController;
import com.pelrorel.app.core.scanner.ScannerController;
import com.pelrorel.app.core.webview.FileChooser;
import com.pelrorel.app.core.webview.WebViewComponent;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each provider field is final and is read only inside injectMembers; no value is cached here,
   * so a second injectMembers call asks every provider again and whatever it returns replaces the
   * earlier field value.
   */
  private final Provider<FileDownloader> fileDownloaderProvider;

  private final Provider<FileChooser> fileChooserProvider;

  private final Provider<DownloadFileCleaner> downloadFileCleanerProvider;

  /**
   * Supplies a whole String array rather than a single value; injectRequestPermission assigns that
   * array object as received, so the activity field and the provider's result are the same array
   * instance.
   */
  private final Provider<String[]> requestPermissionProvider;

  private final Provider<WebViewComponent> webViewProvider;

  private final Provider<H5Loader> h5LoaderProvider;

  private final Provider<JsInvoker> jsInvokerProvider;

  private final Provider<ScannerController> scannerControllerProvider;

  private final Provider<RFIDModuleController> rfidModuleControllerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ActivityLifeCycleListener> activityLifeCycleListenerProvider;

  /**
   * The two list providers hand over whole lists, and injectDefaultJsEventHandlers and
   * injectDefaultJsEventListeners store the list reference they receive; nothing in this class
   * copies or checks the lists.
   */
  private final Provider<List<JsEventHandler>> defaultJsEventHandlersProvider;

  private final Provider<List<JsEventListener>> defaultJsEventListenersProvider;

  /**
   * Only stores the providers and calls none of them, so building the injector creates no
   * dependency; values appear only when injectMembers runs. Null providers are not rejected here
   * and would show up as a NullPointerException at injection time, when get() is called on them.
   */
  public MainActivity_MembersInjector(Provider<FileDownloader> fileDownloaderProvider,
      Provider<FileChooser> fileChooserProvider,
      Provider<DownloadFileCleaner> downloadFileCleanerProvider,
      Provider<String[]> requestPermissionProvider,
      Provider<WebViewComponent> webViewProvider,
      Provider<H5Loader> h5LoaderProvider,
      Provider<JsInvoker> jsInvokerProvider,
      Provider<ScannerController> scannerControllerProvider,
      Provider<RFIDModuleController> rfidModuleControllerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ActivityLifeCycleListener> activityLifeCycleListenerProvider,
      Provider<List<JsEventHandler>> defaultJsEventHandlersProvider,
      Provider<List<JsEventListener>> defaultJsEventListenersProvider) {
    this.fileDownloaderProvider = fileDownloaderProvider;
    this.fileChooserProvider = fileChooserProvider;
    this.downloadFileCleanerProvider = downloadFileCleanerProvider;
    this.requestPermissionProvider = requestPermissionProvider;
    this.webViewProvider = webViewProvider;
    this.h5LoaderProvider = h5LoaderProvider;
    this.jsInvokerProvider = jsInvokerProvider;
    this.scannerControllerProvider = scannerControllerProvider;
    this.rfidModuleControllerProvider = rfidModuleControllerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.activityLifeCycleListenerProvider = activityLifeCycleListenerProvider;
    this.defaultJsEventHandlersProvider = defaultJsEventHandlersProvider;
    this.defaultJsEventListenersProvider = defaultJsEventListenersProvider;
  }

  /**
   * Static factory that builds the same injector as the constructor, with the parameters in the
   * same order, but returns it typed as MembersInjector<MainActivity> so callers depend only on
   * the interface.
   */
  public static MembersInjector<MainActivity> create(
      Provider<FileDownloader> fileDownloaderProvider,
      Provider<FileChooser> fileChooserProvider,
      Provider<DownloadFileCleaner> downloadFileCleanerProvider,
      Provider<String[]> requestPermissionProvider,
      Provider<WebViewComponent> webViewProvider,
      Provider<H5Loader> h5LoaderProvider,
      Provider<JsInvoker> jsInvokerProvider,
      Provider<ScannerController> scannerControllerProvider,
      Provider<RFIDModuleController> rfidModuleControllerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ActivityLifeCycleListener> activityLifeCycleListenerProvider,
      Provider<List<JsEventHandler>> defaultJsEventHandlersProvider,
      Provider<List<JsEventListener>> defaultJsEventListenersProvider) {
    return new MainActivity_MembersInjector(
        fileDownloaderProvider,
        fileChooserProvider,
        downloadFileCleanerProvider,
        requestPermissionProvider,
        webViewProvider,
        h5LoaderProvider,
        jsInvokerProvider,
        scannerControllerProvider,
        rfidModuleControllerProvider,
        sharedPreferencesProvider,
        activityLifeCycleListenerProvider,
        defaultJsEventHandlersProvider,
        defaultJsEventListenersProvider);
  }

  /**
   * Pulls one value from each provider and assigns it, in the fixed order of the field
   * declarations. If a provider throws partway through, the fields assigned before it keep their
   * new values and the later ones are left as they were, so the activity can end up only partly
   * injected.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectFileDownloader(instance, fileDownloaderProvider.get());
    injectFileChooser(instance, fileChooserProvider.get());
    injectDownloadFileCleaner(instance, downloadFileCleanerProvider.get());
    injectRequestPermission(instance, requestPermissionProvider.get());
    injectWebView(instance, webViewProvider.get());
    injectH5Loader(instance, h5LoaderProvider.get());
    injectJsInvoker(instance, jsInvokerProvider.get());
    injectScannerController(instance, scannerControllerProvider.get());
    injectRfidModuleController(instance, rfidModuleControllerProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectActivityLifeCycleListener(instance, activityLifeCycleListenerProvider.get());
    injectDefaultJsEventHandlers(instance, defaultJsEventHandlersProvider.get());
    injectDefaultJsEventListeners(instance, defaultJsEventListenersProvider.get());
  }

  /**
   * Writes the field directly with no null check, so passing null clears the activity's
   * downloader; the same holds for every static inject method in this class.
   */
  public static void injectFileDownloader(
      MainActivity instance, FileDownloader fileDownloader) {
    instance.fileDownloader = fileDownloader;
  }

  public static void injectFileChooser(
      MainActivity instance, FileChooser fileChooser) {
    instance.fileChooser = fileChooser;
  }

  public static void injectDownloadFileCleaner(
      MainActivity instance, DownloadFileCleaner downloadFileCleaner) {
    instance.downloadFileCleaner = downloadFileCleaner;
  }

  public static void injectRequestPermission(
      MainActivity instance, String[] requestPermission) {
    instance.requestPermission = requestPermission;
  }

  public static void injectWebView(
      MainActivity instance, WebViewComponent webView) {
    instance.webView = webView;
  }

  public static void injectH5Loader(MainActivity instance, H5Loader h5Loader) {
    instance.h5Loader = h5Loader;
  }

  public static void injectJsInvoker(
      MainActivity instance, JsInvoker jsInvoker) {
    instance.jsInvoker = jsInvoker;
  }

  public static void injectScannerController(
      MainActivity instance, ScannerController scannerController) {
    instance.scannerController = scannerController;
  }

  public static void injectRfidModuleController(
      MainActivity instance, RFIDModuleController rfidModuleController) {
    instance.rfidModuleController = rfidModuleController;
  }

  public static void injectSharedPreferences(
      MainActivity instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectActivityLifeCycleListener(
      MainActivity instance,
      ActivityLifeCycleListener activityLifeCycleListener) {
    instance.activityLifeCycleListener = activityLifeCycleListener;
  }

  public static void injectDefaultJsEventHandlers(
      MainActivity instance, List<JsEventHandler> defaultJsEventHandlers) {
    instance.defaultJsEventHandlers = defaultJsEventHandlers;
  }

  public static void injectDefaultJsEventListeners(
      MainActivity instance, List<JsEventListener> defaultJsEventListeners) {
    instance.defaultJsEventListeners = defaultJsEventListeners;
  }
}
