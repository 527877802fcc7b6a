/*
 * Exposes JavaScript-callable entry points on a web view and turns each call into a JsEvent, which
 * it offers to an ordered list of handlers. The Builder always puts a NotifyJsEventHandler first,
 * which notifies the registered listeners and returns null, and adds any custom handlers after it.
 * When a handler returns a non-null string, that string is sent back to the page through
 * JsInvoker.callBack and the loop stops. Listener registration on the bridge is forwarded to that
 * same NotifyJsEventHandler, so listeners added later still see the events.
 */
package com.pelrorel.app.core.js;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.pelrorel.app.constants.JsEventConstants;
import com.pelrorel.app.core.webview.WebViewComponent;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsBridge implements JsEventMulticaster, JsEventListenerRegistry {

    public static final String TAG = JsBridge.class.getSimpleName();
    private final WebViewComponent webView;

    private final Context context;

    private final JsInvoker jsInvoker;


    /**
     * Built by Builder.build with the notifying handler at index 0; the order decides which
     * handler's result reaches the page.
     */
    private final List<JsEventHandler> jsEventHandlers;

    /**
     * The same NotifyJsEventHandler object held in jsEventHandlers, so register and unregister
     * change the listeners that the first handler notifies.
     */
    private final JsEventListenerRegistry delegateRegistry;

    public JsInvoker getJsInvoker() {
        return jsInvoker;
    }

    private static final String NATIVE_CALL_METHOD_NAME = "nativeCall";
    private static final String EVENT_TYPE = "eventType";
    private static final String EVENT_DATA = "eventData";


    @Override
    public void register(JsEventListener jsEventListener) {
        delegateRegistry.register(jsEventListener);
    }

    @Override
    public void unregister(JsEventListener jsEventListener) {
        delegateRegistry.unregister(jsEventListener);
    }


    public static Builder builder(WebViewComponent webViewComponent, JsInvoker jsInvoker) {
        return new Builder(webViewComponent, jsInvoker);
    }

    private JsBridge(Builder builder) {
        this.webView = builder.webViewComponent;
        // The host activity serves as the Toast context when a nativeCall parameter is missing or
        // bad.
        this.context = webView.getHostActivity();
        this.jsInvoker = builder.jsInvoker;
        this.jsEventHandlers = builder.jsEventHandlers;
        this.delegateRegistry = builder.jsEventListenerRegistry;
    }

    @Override
    public void multicastEvent(JsEvent jsEvent) {
        Log.v(TAG, "multicast event " + jsEvent.getEventType());

        // A matching handler that throws is logged and skipped, and later handlers still run. If
        // none returns non-null, nothing is sent back.
        for (JsEventHandler jsEventHandler : jsEventHandlers) {
            if (jsEventHandler.canHandle(jsEvent)) {
                try {
                    String result = jsEventHandler.onEvent(jsEvent, this);
                    if (result != null) {
                        // The reply is posted, because methods called from JavaScript run on a
                        // thread other than the view's.
                        jsInvoker.callBack(jsEvent.getMethod(), jsEvent.getCallerId(), result, true);
                        break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "multicastEvent failed on handler=" + jsEventHandler.getClass(), e);
                }
            }
        }
    }

    /**
     * Uses method as the eventType as well, so handlers match on the JsEventConstants name.
     */
    private JsEvent newEvent(String method, String callerId, String param) {
        return new JsEvent(webView, method, callerId, param);
    }

    private JsEvent newEvent(String method, String eventType, String callerId, String param) {
        return new JsEvent(webView, method, eventType, callerId, param);
    }

    //region nativeCall
    @JavascriptInterface
    public void nativeCall(final String callbackFunc, String param) {
        if (param == null) {
            Toast.makeText(context, "调用参数不能为空", Toast.LENGTH_SHORT).show();
        } else if (param.trim().startsWith("{")) {
            //json格式参数
            try {
                // Expected shape is {"eventType": ..., "eventData": ...}. Both keys are optional,
                // and eventData is read as a string and becomes the event param.
                JSONObject json = new JSONObject(param);
                String eventType = null;
                if (json.has(EVENT_TYPE)) {
                    eventType = json.getString(EVENT_TYPE);
                }

                String data = null;
                if (json.has(EVENT_DATA)) {
                    data = json.getString(EVENT_DATA);
                }

                // A missing or empty eventType falls back to JsEventConstants.UNKNOWN, so the
                // event is still dispatched.
                if (TextUtils.isEmpty(eventType)) {
                    eventType = JsEventConstants.UNKNOWN;
                }
                // callbackFunc becomes the callerId. A reply therefore goes to
                // nativeCallback('nativeCall', callbackFunc, result).
                multicastEvent(newEvent(NATIVE_CALL_METHOD_NAME, eventType, callbackFunc, data));
            } catch (Exception e) {
                // Malformed JSON is logged and shown in a Toast, and no event is dispatched.
                Log.e(TAG, "nativeCall failed to parse param:" + param, e);
                Toast.makeText(context, "JsBridge.nativeCall failed, param:" + param, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Text that is not JSON is used directly as the event type, with no param. For
            // example, nativeCall("cb", "scan") raises eventType "scan", method "nativeCall" and
            // callerId "cb".
            multicastEvent(newEvent(NATIVE_CALL_METHOD_NAME, param, callbackFunc, null));
        }
    }
    //endregion

    //region JsCallBack从此开始
    @JavascriptInterface
    public void startInventoryRFIDTag(final String id, String param) {
        // The constant serves as both method and event type, and id becomes the callerId that a
        // handler's reply is addressed to.
        multicastEvent(newEvent(JsEventConstants.START_INVENTORY, id, param));
    }

    @JavascriptInterface
    public void stopInventoryRFIDTag(final String id, String param) {
        multicastEvent(newEvent(JsEventConstants.STOP_INVENTORY, id, param));
    }
    @JavascriptInterface
    public void openQRCode(String id, String param) {
        multicastEvent(newEvent(JsEventConstants.OPEN_QRCODE, id, param));
    }
    @JavascriptInterface
    public void getDeviceId(String id, String param) {
        multicastEvent(newEvent(JsEventConstants.GET_DEVICE_ID, id, param));
    }


    //endregion

    public static class Builder {
        /**
         * Custom handlers. This stays null unless eventHandler gets a non-empty list, and build
         * replaces it with the combined list.
         */
        private List<JsEventHandler> jsEventHandlers;

        private JsEventListenerRegistry jsEventListenerRegistry;

        private List<JsEventListener> jsEventListeners;

        private final WebViewComponent webViewComponent;

        private final JsInvoker jsInvoker;

        Builder(WebViewComponent webViewComponent, JsInvoker jsInvoker) {
            this.webViewComponent = webViewComponent;
            this.jsInvoker = jsInvoker;
        }


        public Builder eventListeners(List<JsEventListener> jsEventListeners) {
            this.jsEventListeners = jsEventListeners;
            return this;
        }

        public Builder eventHandler(List<JsEventHandler> jsEventHandlers) {
            // A null or empty list leaves any earlier value in place.
            if (jsEventHandlers != null && !jsEventHandlers.isEmpty()) {
                this.jsEventHandlers = jsEventHandlers;
            }
            return this;
        }

        public JsBridge build() {
            // Null listeners are accepted, and the container then starts empty.
            NotifyJsEventHandler notifyJsEventHandler = new NotifyJsEventHandler(jsEventListeners);
            final List<JsEventHandler> eventHandlers = new ArrayList<>();
            // Added first, so listeners are notified before any custom handler can return a result
            // and end the loop.
            eventHandlers.add(notifyJsEventHandler);

            if (this.jsEventHandlers != null) {
                eventHandlers.addAll(this.jsEventHandlers);
            }
            // Stored back on the builder because the private constructor reads these fields, with
            // the notifier also acting as the listener registry.
            this.jsEventHandlers = eventHandlers;
            this.jsEventListenerRegistry = notifyJsEventHandler;
            return new JsBridge(this);
        }

    }
}
