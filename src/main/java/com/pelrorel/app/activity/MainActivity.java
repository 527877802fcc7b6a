/*
 * Hosts the H5 web page in an injected WebView component and connects it to device features.
 * onCreate injects the dependencies, using the application component as parent, and requests
 * permissions. It posts the first page load, exposes a JsBridge to the page and starts the RFID,
 * download, scanner and NFC components. Results from JS events, scans, the file chooser, update
 * checks and NFC tags go back to the page through jsInvoker. EventBus subscription runs from
 * onStart to onStop, NFC monitoring from onResume to onPause, and the components stop in
 * onDestroy.
 */
package com.pelrorel.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelrorel.app.R;
import com.pelrorel.app.component.CompositeLifeCycleComponent;
import com.pelrorel.app.component.activity.ActivityLifeCycleListener;
import com.pelrorel.app.component.file.DownloadFileCleaner;
import com.pelrorel.app.component.listener.invoke.JsInvokerNfcTagDiscListener;
import com.pelrorel.app.component.webview.H5Loader;
import com.pelrorel.app.component.webview.WLogEvent;
import com.pelrorel.app.constants.AppConstants;
import com.pelrorel.app.constants.JsEventConstants;
import com.pelrorel.app.constants.RequestCodes;
import com.pelrorel.app.core.FileDownloader;
import com.pelrorel.app.core.gesture.circle.CircleEvent;
import com.pelrorel.app.core.js.DefaultJsInvoker;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventHandler;
import com.pelrorel.app.core.js.JsEventListener;
import com.pelrorel.app.core.js.JsInvoker;
import com.pelrorel.app.core.nfc.NfcHandler;
import com.pelrorel.app.core.nfc.NfcTagDiscoveryListener;
import com.pelrorel.app.core.rfid.RFIDInventoryJsEventListener;
import com.pelrorel.app.core.rfid.RFIDModuleController;
import com.pelrorel.app.core.scanner.ScannerController;
import com.pelrorel.app.core.webview.FileChooser;
import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.core.webview.WebViewContainer;
import com.pelrorel.app.dagger.ComponentHolder;
import com.pelrorel.app.dagger.DaggerMainComponent;
import com.pelrorel.app.dagger.module.MainModule;
import com.pelrorel.app.dagger.module.ManufactureModule;
import com.pelrorel.app.dagger.module.WebViewModule;
import com.pelrorel.app.utils.ActivityUtils;
import com.pelrorel.app.utils.DeviceIdentifierUtils;
import com.githang.statusbar.StatusBarCompat;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

@ActivityEventConnection(connect = ActivityEvent.Connect.H5Activity)
public class MainActivity extends ScanRouser implements WebViewContainer, EasyPermissions.PermissionCallbacks {
    public static final String TAG = "MainActivity";
    @Inject
    WebViewComponent webView;
    @Inject
    JsInvoker jsInvoker;
    @Inject
    FileChooser fileChooser;
    @Inject
    H5Loader h5Loader;
    @Inject
    ActivityLifeCycleListener activityLifeCycleListener;
    /**
     * The permission list comes from the module that binds the name "requestPermission".
     */
    @Named("requestPermission")
    @Inject
    String[] requestPermission;

    @Inject
    RFIDModuleController rfidModuleController;
    @Inject
    ScannerController scannerController;
    @Inject
    FileDownloader fileDownloader;
    @Inject
    DownloadFileCleaner downloadFileCleaner;
    @Inject
    SharedPreferences sharedPreferences;
    @Inject
    List<JsEventHandler> defaultJsEventHandlers;
    @Inject
    List<JsEventListener> defaultJsEventListeners;

    /**
     * These three are built in onCreate, not injected.
     */
    JsBridge jsBridge;
    CompositeLifeCycleComponent compositeLifeCycleComponent;
    NfcHandler nfcHandler;

    /**
     * Created on the main thread, so the runnables it posts run after onCreate returns.
     */
    private Handler handler = new Handler();

    @Override
    public WebViewComponent getView() {
        return webView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSomethingElse(CircleEvent event) {
        
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWLog(WLogEvent wLogEvent) {

        // Defines window.__log__ only when the page has not defined it, falling back to
        // console.log.
        String logFunDef = "window.__log__ = window.__log__ ? " +
                " window.__log__: function(msg){ console.log(msg)} ;";


        // The message is escaped because it is placed inside a single-quoted JS string literal.
        // Events arrive only between onStart and onStop.
        jsInvoker.callJs(logFunDef + String.format(" __log__('%s')", DefaultJsInvoker.escapeJs(wLogEvent.format())));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView saves its own state, and onRestoreInstanceState brings it back.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 修改状态栏颜色为白色
        // 隐藏菜单栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        }
        getSupportActionBar().hide();
        // Injection must come before any @Inject field is used below.
        DaggerMainComponent
                .builder()
                .mainModule(new MainModule(this))
                .webViewModule(new WebViewModule(this))
                .manufactureModule(new ManufactureModule(this))
                .applicationComponent(ComponentHolder.getAppComponent())
                .build()
                .inject(this);
        // The result comes back through onRequestPermissionsResult.
        ActivityUtils.checkAndRequestPermission(this, requestPermission, RequestCodes.PERMISSION_REQUEST_MAIN);
        // On restore the page comes back through restoreState instead. The load is posted so it
        // runs after the bridge is added and the WebView view is shown.
        if (savedInstanceState == null && !webView.isNeedInteractive()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    h5Loader.loadUrl();
                }
            });
        }
        jsBridge = initJsBridge(webView);
        // The bridge is added before the posted load runs, so the page can reach it from its first
        // script.
        webView.addJavascriptInterface(jsBridge, AppConstants.ANDROID_JS_BRIDGE_NAME);
        nfcHandler = new NfcHandler(this, tagDiscoveryListeners());
        compositeLifeCycleComponent = new CompositeLifeCycleComponent()
                .add(rfidModuleController)
                .add(fileDownloader)
                .add(scannerController)
                .add(nfcHandler);
        // Starts every component added above; onDestroy stops them through the same composite.
        compositeLifeCycleComponent.start();
        // Downloads older than their expiry are removed each time the page starts.
        downloadFileCleaner.clean();

        // Replaces the activity_main layout set above with the WebView's own view.
        setContentView(webView.getView());

        // Reads a tag from the launch intent; later intents arrive through onNewIntent.
        nfcHandler.readFromIntent(getIntent());
    }

    public List<NfcTagDiscoveryListener> tagDiscoveryListeners(){
        List<NfcTagDiscoveryListener> tagReadListeners = new ArrayList<>();
        // Each discovered tag is passed to the page through jsInvoker.
        tagReadListeners.add(new JsInvokerNfcTagDiscListener(jsInvoker));
        return tagReadListeners;
    }

    private JsBridge initJsBridge(WebViewComponent webView) {
        return JsBridge.builder(webView, jsInvoker)
                .eventHandler(initJsEventHandlers())
                .eventListeners(initJsEventListeners())
                .build();
    }

    private List<JsEventHandler> initJsEventHandlers() {
        return defaultJsEventHandlers;
    }

    private List<JsEventListener> initJsEventListeners() {
        // Listeners are added in this order: injected defaults, RFID inventory, then the inner
        // listener.
        List<JsEventListener> jsEventListeners = new ArrayList<>();
        // A null or empty default list still yields the two built-in listeners.
        if (defaultJsEventListeners != null && !defaultJsEventListeners.isEmpty()) {
            jsEventListeners.addAll(defaultJsEventListeners);
        }
        jsEventListeners.add(new RFIDInventoryJsEventListener(rfidModuleController));
        jsEventListeners.add(new InnerJsEventListener());
        return jsEventListeners;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A dialog pointing to the settings screen appears only when at least one permission was
        // denied with "don't ask again"; any other denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限请求被拒绝")
                    .setRationale("如需开启权限,需要跳转到设置界面手动开启")
                    .setPositiveButton("立即跳转")
                    .setNegativeButton("知道了")
                    .build()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions calls back onPermissionsGranted or onPermissionsDenied; the WebView
        // receives the same result for its own requests.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; onStop calls mark and onResume calls resume on the same controller.
        rfidModuleController.initRFIDModule();
        activityLifeCycleListener.onStart();
        EventBus.getDefault().register(this);
    }

    public void reload(){
        Log.e(TAG,"reload");
        handler.post(new Runnable() {
            @Override
            public void run() {
                h5Loader.loadUrl();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through the WebView's history; only with no history left does it fall
        // through to the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file chooser's result. It receives whether the result was RESULT_OK.
        if (requestCode == RequestCodes.IMAGE_CHOOSE_REQUEST_CODE) {
            fileChooser.onFileChosen(data, resultCode == RESULT_OK);
        }

        switch (requestCode) {
            case RequestCodes.CHECK_UPDATE_REQUEST:
                // 1 reloads the page, 0 reports already up to date, and -1 reports cancelled. A
                // missing extra reads as 0, and no result intent (back pressed) as cancelled.
                // Other values do nothing.
                int isupdate = data == null ? -1 : data.getIntExtra("isupdate", 0);
                if (isupdate == 1) {
                    h5Loader.loadUrl();
                } else if (isupdate == 0) {
                    Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_LONG).show();
                } else if (isupdate == -1) {
                    Toast.makeText(this, "用户取消操作", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void handleScanResult(String scanResult) {
        // Sends the scan result to the callback named by the inherited jsEvent.
        jsInvoker.callBack(jsEvent.getMethod(), jsEvent.getCallerId(), scanResult, false);
    }

    @Override
    protected void onPause() {
        // NFC monitoring stops before the activity pauses and starts again in onResume.
        nfcHandler.stopNfcMonitor();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        rfidModuleController.resume();
        nfcHandler.startNfcMonitor();
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with the registration in onStart, so EventBus holds the
        // activity only while it is started.
        rfidModuleController.mark();
        activityLifeCycleListener.onStop();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        compositeLifeCycleComponent.stop();
        super.onDestroy();
    }

    public String getPhoneDeviceId() {
        // The request code is passed along for the phone-state permission request.
        return ActivityUtils.getDeviceId(this, RequestCodes.PERMISSION_REQUEST_READ_PHONE_STATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles NFC intents delivered while the activity already exists.
        nfcHandler.readFromIntent(intent);
    }

    /**
     * canHandle accepts every event, but onEvent only acts on the QR code, device ID and MAC types
     * and ignores all others. A QR scan's result comes back through handleScanResult.
     */
    private class InnerJsEventListener implements JsEventListener {

        @Override
        public boolean canHandle(JsEvent jsEvent) {
            return true;
        }

        @Override
        public void onEvent(JsEvent jsEvent, JsBridge jsBridge) {
            String eventType = jsEvent.getEventType();
            if (JsEventConstants.OPEN_QRCODE.equals(eventType)) {
                startQrcode(jsEvent);
            } else if (JsEventConstants.GET_DEVICE_ID.equals(eventType)) {
                jsInvoker.callBack(jsEvent.getMethod(), jsEvent.getCallerId(), getPhoneDeviceId(), true);
            } else if (JsEventConstants.GET_MAC.equals(eventType)) {
                jsInvoker.callBack(jsEvent.getMethod(), jsEvent.getCallerId(), DeviceIdentifierUtils.getMac(MainActivity.this), true);
            }
        }
    }

}
