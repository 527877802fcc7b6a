/*
 * Wraps the platform WebView behind the WebViewComponent interface and is built through its
 * Builder. The constructor creates the WebView, copies the optional collaborators, and then runs
 * init. init applies the settings, installs a WebViewClient that sends every navigation through a
 * URLHandlerExecutionChain, and installs a WebChromeClient for file choosing, site permissions and
 * geolocation. It also installs download and touch listeners when they were given. Objects that
 * need runtime-permission results are collected during init, and onRequestPermissionsResult later
 * forwards each result to them through EasyPermissions.
 */
package com.pelrorel.app.component.webview.container;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrorel.app.MainApplication;
import com.pelrorel.app.component.webview.CustomSchemeURLHandler;
import com.pelrorel.app.component.webview.DefaultWebViewURLHandler;
import com.pelrorel.app.component.webview.DialURLHandler;
import com.pelrorel.app.component.webview.FileViewURLHandler;
import com.pelrorel.app.component.webview.GeoPermissionPrompt;
import com.pelrorel.app.component.webview.IntentSchemeURLHandler;
import com.pelrorel.app.component.webview.URLHandlerExecutionChain;
import com.pelrorel.app.core.FileDownloader;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.core.webview.ConfigurableFileChooserParams;
import com.pelrorel.app.core.webview.FileChooser;
import com.pelrorel.app.core.webview.FileNameResolver;
import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.core.webview.WebViewURLHandler;
import com.pelrorel.app.utils.webview.WebviewUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public class SystemWebViewWrapper implements WebViewComponent {
    public final static String TAG = "SysWebView";

    private final WebView webView;
    private final Activity hostActivity;
    private FileDownloader fileDownloader;
    private FileChooser fileChooser;
    private FileNameResolver fileNameResolver;
    private FileViewer fileViewer;
    private View.OnTouchListener onTouchListener;

    /**
     * Filled during init with the dial handler and, when present, the file chooser; it is read
     * when Android delivers a permission result.
     */
    private Set<Object> permissionRequestReceivers = new HashSet<>();

    private SystemWebViewWrapper(Activity hostActivity) {
        this.hostActivity = hostActivity;
        webView = new WebView(hostActivity);
    }

    /**
     * The fields must be assigned before init runs, because init and the methods it calls read
     * them to decide which listeners and handlers to install.
     */
    private SystemWebViewWrapper(Builder builder) {
        this(builder.host);
        this.fileDownloader = builder.fileDownloader;
        this.fileChooser = builder.fileChooser;
        this.fileNameResolver = builder.fileNameResolver;
        this.fileViewer = builder.fileViewer;
        this.onTouchListener = builder.onTouchListener;
        this.init();
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void init() {
        initWebViewSetting(webView);
        initWebViewClient(webView);
        initWebChromeClient(webView);
        if (fileDownloader != null) {
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    fileDownloader.download(url, contentDisposition, mimetype);
                }
            });
        }
        if (onTouchListener != null) {
            webView.setOnTouchListener(onTouchListener);
        }
        if (fileChooser != null) { // a null receiver would fail every granted permission result
            permissionRequestReceivers.add(fileChooser);
        }
    }

    public static Builder builder(Activity host) {
        return new Builder(host);
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public boolean post(Runnable runnable) {
        return webView.post(runnable);
    }

    @Override
    public Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void saveState(Bundle outState) {
        webView.saveState(outState);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /**
     * A chrome client is set on every WebView. Its file-chooser overloads are picked by the
     * platform version, and each one falls back to returning no file when no FileChooser was
     * configured.
     */
    protected WebChromeClient initWebChromeClient(WebView webView) {
        final GeoPermissionPrompt prompt = new GeoPermissionPrompt(hostActivity);
        final WebChromeClient webChromeClient = new WebChromeClient() {
            // For Android < 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // For <3.0 Devices
                if (fileChooser == null) {
                    uploadMsg.onReceiveValue(null); // built without a file chooser: nothing chosen
                    return;
                }
                fileChooser.onFileChooseFile(uploadMsg, null);
            }

            // For 3.0 <= Android < 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (fileChooser == null) {
                    uploadMsg.onReceiveValue(null);
                    return;
                }
                // The single accept type from older WebViews is wrapped so the FileChooser always
                // receives the app's own params type.
                fileChooser.onFileChooseFile(uploadMsg, new ConfigurableFileChooserParams(acceptType));
            }

            // For 4.1 <= Android < 5.0; not in the public SDK, so it carries no @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                if (fileChooser == null) {
                    uploadFile.onReceiveValue(null);
                    return;
                }
                fileChooser.onFileChooseFile(uploadFile, new ConfigurableFileChooserParams(acceptType, capture));
            }

            // Android >= 5.0
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooser == null) {
                    return false; // the WebView then cancels the file input
                }
                // The platform params are adapted to the app's FileChooserParams interface, so the
                // FileChooser does not depend on WebChromeClient types.
                fileChooser.onFileChooseFiles(filePathCallback, new DelegateFileChooseParamsAdapter(fileChooserParams));
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return false;//H5弹出Alert不拦截
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onPermissionRequest(final PermissionRequest request) {
                // The requested resources are read once, so the grant covers exactly the list
                // shown in the dialog.
                final String[] resources = request.getResources();
                // No dialog can be shown for a finishing activity, so the request is denied right
                // away instead of being left pending.
                if (hostActivity.isFinishing()) {
                    request.deny();
                    return;
                }
                // Each way of leaving the dialog resolves the request: OK grants it, while Cancel
                // or dismissing with back denies it.
                new AlertDialog.Builder(hostActivity)
                        .setTitle("Permission request")
                        .setMessage(request.getOrigin() + "\n" + Arrays.toString(resources))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request.grant(resources);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                request.deny();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                request.deny();
                            }
                        })
                        .show();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                prompt.onPrompt(origin, callback);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        return webChromeClient;
    }

    /**
     * Every navigation goes to the handler chain, and returning true stops the WebView from
     * loading the URL itself. A URL is therefore followed only if some handler in the chain acts
     * on it.
     */
    protected WebViewClient initWebViewClient(WebView webView) {
        final URLHandlerExecutionChain urlHandlerExecutionChain = getUrlHandlerExecutionChain();
        final WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                urlHandlerExecutionChain.handle(SystemWebViewWrapper.this, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "onPageFinished:" + url);
                // Parameters waiting in MainApplication.appParam are handed to the page as a
                // read-only view and then cleared. They are applied after one finished page only,
                // and later pages see an empty map.
                if (MainApplication.appParam.size() > 0) {
                    WebviewUtils.gotoH5View(SystemWebViewWrapper.this, Collections.unmodifiableMap(MainApplication.appParam));
                    MainApplication.appParam.clear();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error always aborts the load, and no prompt is shown.
                handler.cancel();
            }
        };
        webView.setWebViewClient(webViewClient);
        return webViewClient;
    }

    /**
     * The list order sets handler priority: dial first, then file viewing, intent schemes and
     * custom schemes, with the default handler last as the fallback. File viewing is added only
     * when both the resolver and the viewer exist. As a side effect, the dial handler is
     * registered to receive permission results.
     */
    private URLHandlerExecutionChain getUrlHandlerExecutionChain() {
        List<WebViewURLHandler> urlHandlerList = new ArrayList<>();
        DialURLHandler dialURLHandler = new DialURLHandler(hostActivity);
        urlHandlerList.add(dialURLHandler);
        if (fileNameResolver != null && fileViewer != null) {
            urlHandlerList.add(new FileViewURLHandler(fileNameResolver, fileViewer));
        }
        urlHandlerList.add(new IntentSchemeURLHandler(hostActivity));
        urlHandlerList.add(new CustomSchemeURLHandler(hostActivity));
        urlHandlerList.add(DefaultWebViewURLHandler.INSTANCE);

        permissionRequestReceivers.add(dialURLHandler);
        return new URLHandlerExecutionChain(urlHandlerList);
    }

    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    protected WebSettings initWebViewSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        WebView.setWebContentsDebuggingEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        setAllowUniversalAccess(webView, settings);
        return settings;
    }

    @SuppressLint("ObsoleteSdkInt")
    private void setAllowUniversalAccess(WebView webView, WebSettings settings) {
        String setMethodName = "setAllowUniversalAccessFromFileURLs";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowUniversalAccessFromFileURLs(false);
            } else {
                Class<?> clazz = webView.getClass();
                Method method = clazz.getMethod(setMethodName, boolean.class);
                if (method != null) {
                    Log.e(TAG, setMethodName + " with reflection:" + Build.VERSION.SDK_INT);
                    method.invoke(settings, false);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, setMethodName + " failed:" + e.getMessage());
        }
    }

    @Override
    public boolean isNeedInteractive() {
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is passed to every registered receiver at once, and EasyPermissions delivers
        // it to whichever of them asked for those permissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionRequestReceivers.toArray(new Object[]{}));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static class DelegateFileChooseParamsAdapter implements com.pelrorel.app.core.webview.FileChooserParams {
        WebChromeClient.FileChooserParams delegate;

        DelegateFileChooseParamsAdapter(WebChromeClient.FileChooserParams nativeFileChooseParams) {
            this.delegate = nativeFileChooseParams;
        }

        @Override
        public int getMode() {
            return this.delegate.getMode();
        }

        @Override
        public String[] getAcceptTypes() {
            return this.delegate.getAcceptTypes();
        }

        @Override
        public boolean isCaptureEnabled() {
            return this.delegate.isCaptureEnabled();
        }

        @Override
        public CharSequence getTitle() {
            return this.delegate.getTitle();
        }

        @Override
        public String getFilenameHint() {
            return this.delegate.getFilenameHint();
        }

        @Override
        public Intent createIntent() {
            return this.delegate.createIntent();
        }
    }

    /**
     * Each build call creates a new WebView and runs the whole init sequence, so a Builder can
     * produce several independent wrappers.
     */
    public static class Builder extends WebViewWrapperSpec<Builder, SystemWebViewWrapper> {

        public Builder(Activity host) {
            super(host);
        }

        @Override
        public SystemWebViewWrapper build() {
            return new SystemWebViewWrapper(this);
        }
    }
}
