/*
 * Builds a WebView from the QbSdk engine library, configures it and exposes it to the app through
 * the WebViewComponent interface. The engine settings are passed first and the WebView is created.
 * The builder's options are then copied into fields, and only after that does init() run. init()
 * applies the web settings, routes every URL through a fixed chain of URL handlers, and hands file
 * inputs to the optional FileChooser and downloads to the optional FileDownloader. If the engine
 * extension is missing, init() either loads a debug page and marks the component as needing
 * interaction, or shows a toast. The remaining methods forward directly to the WebView.
 */
package com.pelrorel.app.component.webview.container;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pelrorel.app.component.webview.CustomSchemeURLHandler;
import com.pelrorel.app.component.webview.DefaultWebViewURLHandler;
import com.pelrorel.app.component.webview.DialURLHandler;
import com.pelrorel.app.component.webview.FileViewURLHandler;
import com.pelrorel.app.component.webview.IntentSchemeURLHandler;
import com.pelrorel.app.component.webview.URLHandlerExecutionChain;
import com.pelrorel.app.core.FileDownloader;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.core.webview.ConfigurableFileChooserParams;
import com.pelrorel.app.core.webview.FileChooser;
import com.pelrorel.app.core.webview.FileNameResolver;
import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.core.webview.WebViewURLHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("all")
public class X5WebViewWrapper implements WebViewComponent {
    public static final String TAG = "X5WebView";

    private boolean manualDownload;

    private final Activity hostActivity;
    private final WebView webView;

    // file download configuration
    private FileDownloader fileDownloader;

    // file chooser configuration
    private FileChooser fileChooser;

    // file viewer configuration
    private FileNameResolver fileNameResolver;
    private FileViewer fileViewer;

    /**
     * True only when init() found no engine extension and loaded the debug page. It stays false
     * otherwise, including when the extension is present.
     */
    private boolean needInteractive = false;
    private View.OnTouchListener onTouchListener;
    /**
     * Copied from the builder, where it defaults to true, and read once by init().
     */
    private boolean gotoDebugTbsPageIfNotExist;

    /**
     * Passes the engine settings map before the WebView is created, so they are already set when
     * the WebView is built. Every wrapper repeats this call.
     */
    private X5WebViewWrapper(Activity hostActivity) {
        this.hostActivity = hostActivity;
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        webView = new WebView(hostActivity);
    }

    /**
     * Copies every builder option before calling init(), which reads the downloader, touch
     * listener, debug flag, file name resolver and viewer. Calling init() any earlier would see
     * them all null. The file chooser is not read here; it is read each time a file input opens.
     */
    private X5WebViewWrapper(Builder specification) {
        this(specification.host);
        this.fileDownloader = specification.fileDownloader;
        this.fileChooser = specification.fileChooser;
        this.fileNameResolver = specification.fileNameResolver;
        this.fileViewer = specification.fileViewer;
        this.onTouchListener = specification.onTouchListener;
        this.gotoDebugTbsPageIfNotExist = specification.gotoDebugTbsPageIfNotExist;
        this.manualDownload = specification.manualDownload;
        init();
    }

    /**
     * Address that init() loads when the engine extension is missing and the debug flag is set.
     */
    private static final String TBS_DEBUG_PAGE = "http://debugtbs.qq.com";

    @SuppressLint("ClickableViewAccessibility")
    protected void init() {
        initWebViewSetting(webView);
        initWebViewClient(webView);
        initWebChromeClient(webView);

        // The listener is installed only when a downloader was given; without one the WebView gets
        // no download listener at all. The user agent and content length reported by the engine
        // are dropped, and only the URL, content disposition and MIME type are forwarded.
        if (fileDownloader != null) {
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    fileDownloader.download(url, contentDisposition, mimeType);
                }
            });
        }
        if (this.onTouchListener != null) {
            webView.setOnTouchListener(this.onTouchListener);
        }
        /**
         * 检查X5是否存在
         */
        if (webView.getX5WebViewExtension() == null) {
            // A null extension means the engine library is not backing this WebView. With the
            // builder default (true) the debug page is loaded and isNeedInteractive() reports
            // true. Otherwise a short toast is shown and the flag is left false.
            if (this.gotoDebugTbsPageIfNotExist) {
                webView.loadUrl(TBS_DEBUG_PAGE);
                needInteractive = true;
            } else {
                Toast.makeText(hostActivity, "未找到x5扩展,使用系统webview内核", Toast.LENGTH_SHORT).show();
                needInteractive = false;
            }
        }
    }

    @Override
    public boolean isNeedInteractive() {
        return needInteractive;
    }

    public static Builder builder(Activity host) {
        return new Builder(host);
    }

    /**
     * Installs a chrome client whose four file-input callbacks all read the fileChooser field at
     * the moment the page asks. The three openFileChooser overloads pass a single-Uri callback,
     * with params built from the accept type and capture value when the engine supplies them.
     * onShowFileChooser passes a Uri-array callback, with the engine's params wrapped in the
     * adapter. Returns the client after installing it.
     */
    protected WebChromeClient initWebChromeClient(WebView webView) {
        WebChromeClient webChromeClient = new WebChromeClient() {
            // This overload receives no accept type, so the chooser is called with null params and
            // has to handle that.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                if (X5WebViewWrapper.this.fileChooser == null) {
                    valueCallback.onReceiveValue(null); // built without a file chooser: nothing chosen
                    return;
                }
                X5WebViewWrapper.this.fileChooser.onFileChooseFile(valueCallback, null);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                if (X5WebViewWrapper.this.fileChooser == null) {
                    valueCallback.onReceiveValue(null);
                    return;
                }
                X5WebViewWrapper.this.fileChooser.onFileChooseFile(valueCallback, new ConfigurableFileChooserParams(acceptType));
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (X5WebViewWrapper.this.fileChooser == null) {
                    valueCallback.onReceiveValue(null);
                    return;
                }
                X5WebViewWrapper.this.fileChooser.onFileChooseFile(valueCallback, new ConfigurableFileChooserParams(acceptType, capture));
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (X5WebViewWrapper.this.fileChooser == null) {
                    return false; // the WebView then cancels the file input
                }
                X5WebViewWrapper.this.fileChooser.onFileChooseFiles(filePathCallback, new DelegateFileChooseParamsAdapter(fileChooserParams));
                // Returning true tells the WebView that the chooser now owns filePathCallback and
                // will answer it.
                return true;
            }

        };
        webView.setWebChromeClient(webChromeClient);
        return webChromeClient;
    }

    /**
     * Builds the handler list in a fixed order. Dial comes first, then file viewing only when both
     * a resolver and a viewer were configured, then intent-scheme, then custom-scheme, and the
     * shared default handler last. The chain is created once and reused for every navigation this
     * WebView makes.
     */
    protected WebViewClient initWebViewClient(WebView webView) {
        List<WebViewURLHandler> urlHandlers = new ArrayList<WebViewURLHandler>();
        urlHandlers.add(new DialURLHandler(this.hostActivity));
        if (fileNameResolver != null && fileViewer != null) {
            urlHandlers.add(new FileViewURLHandler(this.fileNameResolver, fileViewer));
        }
        urlHandlers.add(new IntentSchemeURLHandler(this.hostActivity));
        urlHandlers.add(new CustomSchemeURLHandler(this.hostActivity));
        urlHandlers.add(DefaultWebViewURLHandler.INSTANCE);
        final URLHandlerExecutionChain urlHandlerExecutionChain = new URLHandlerExecutionChain(urlHandlers);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Returning true for every URL means the WebView never navigates on its own. Any
                // load after a link click happens only if a handler in the chain performs it.
                urlHandlerExecutionChain.handle(X5WebViewWrapper.this, s);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                Log.e(TAG, "onPageFinished:" + s);
            }
        };
        webView.setWebViewClient(webViewClient);
        return webViewClient;
    }

    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    protected WebSettings initWebViewSetting(WebView webView) {
        // JavaScript and DOM storage are enabled. The LOAD_NO_CACHE mode makes each load bypass
        // the cache and fetch from the network.
        WebSettings settings = webView.getSettings();
        // 支持通过js打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否阻止网络图像
        settings.setBlockNetworkImage(false);
        // 设置是否阻止网络数据
        settings.setBlockNetworkLoads(false);
        // 设置是否启用DOM Storage API
        settings.setDomStorageEnabled(true);
        // 设置默认的文本编码名称
        settings.setDefaultTextEncodingName("UTF-8");
        // 设置应用程序缓存的运行模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置是否应该加载图片
        settings.setLoadsImagesAutomatically(true);
        // 支持JS
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);

        webView.setWebContentsDebuggingEnabled(true);
        //音乐自动播放
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a user tap. The call is limited to API 17 (JELLY_BEAN_MR1)
            // and newer.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        setAllowUniversalAccess(webView, settings);
        return settings;
    }

    /**
     * 根据版本进行跨域设置
     */
    private void setAllowUniversalAccess(WebView wv, WebSettings settings) {
        // Sets universal access from file URLs to false. On API 16 and above it uses the public
        // setter; below that it looks the setter up by name and invokes it. Any exception, such as
        // NoSuchMethodException when the method is absent, is logged and swallowed, so the
        // engine's default stays in place and initialisation continues.
        String setMethodName = "setAllowUniversalAccessFromFileURLs";
        try {
            Log.e(TAG, setMethodName + ":" + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // 使用 JB 新增的API来进行设置
                settings.setAllowUniversalAccessFromFileURLs(false);
            } else {
                // 使用 Webkit 提供的 Hidden Method 来解决webview file 同源问题
                // 通过反射获取 WebSettings 中方法
                Class<?> clazz = settings.getClass();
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
    public View getView() {
        return webView;
    }

    @Override
    public boolean post(Runnable action) {
        // Queues the action on the WebView's UI thread. The result is View.post's: false when the
        // action could not be queued.
        return webView.post(action);
    }

    @Override
    public Activity getHostActivity() {
        return this.hostActivity;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void saveState(Bundle outState) {
        // Writes the WebView's back-forward state into the caller's Bundle, and restoreState reads
        // the same Bundle back.
        webView.saveState(outState);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        this.webView.restoreState(savedInstanceState);
    }

    @Override
    public void goBack() {
        this.webView.goBack();
    }

    @Override
    public boolean canGoBack() {
        return this.webView.canGoBack();
    }

    /**
     * 注入 java类，供 JS 调用
     *
     * @param object 注入的对象
     * @param name   JS 中的对象名
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Adapts the engine's FileChooserParams to the app's FileChooserParams interface, so a
     * FileChooser never touches engine types. Each method forwards to the wrapped object, which
     * must not be null.
     */
    private static class DelegateFileChooseParamsAdapter implements com.pelrorel.app.core.webview.FileChooserParams {

        WebChromeClient.FileChooserParams delegate;

        DelegateFileChooseParamsAdapter(WebChromeClient.FileChooserParams nativeFileChooseParams) {
            this.delegate = nativeFileChooseParams;
        }

        @Override
        public int getMode() {
            return delegate.getMode();
        }

        @Override
        public String[] getAcceptTypes() {
            return delegate.getAcceptTypes();
        }

        @Override
        public boolean isCaptureEnabled() {
            return delegate.isCaptureEnabled();
        }

        @Override
        public CharSequence getTitle() {
            return delegate.getTitle();
        }

        @Override
        public String getFilenameHint() {
            return delegate.getFilenameHint();
        }

        @Override
        public Intent createIntent() {
            return delegate.createIntent();
        }

    }

    /**
     * Collects the options for one wrapper. The debug-page flag defaults to true and
     * manualDownload to false, and each setter returns the builder so calls can be chained.
     */
    public static class Builder extends WebViewWrapperSpec<X5WebViewWrapper.Builder, X5WebViewWrapper> {
        boolean gotoDebugTbsPageIfNotExist = true;

        public Builder(Activity host) {
            super(host);
        }

        public Builder gotoDebugTbsPageIfNotExist(boolean gotoDebugTbsPageIfNotExist) {
            this.gotoDebugTbsPageIfNotExist = gotoDebugTbsPageIfNotExist;
            return this;
        }

        boolean manualDownload;

        public Builder manualDownload(boolean manualDownload) {
            this.manualDownload = manualDownload;
            return this;
        }


        @Override
        public X5WebViewWrapper build() {
            // Each call creates a new wrapper with its own WebView, which repeats the engine
            // settings call and init().
            return new X5WebViewWrapper(this);
        }

    }

}
