/*
 * Carries one call from the page. It holds the web view as the event source, the JavaScript-side
 * method name, the event type that handlers match on, the caller id used to address a reply, and
 * the raw string parameter. The four-argument constructor sets method equal to eventType. The
 * fluent setters return this for chaining, but eventType has no setter.
 */
package com.pelrorel.app.core.js;

import android.text.TextUtils;

import com.pelrorel.app.core.webview.WebViewComponent;

import java.util.EventObject;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsEvent extends EventObject {
    /**
     * eventType
     */
    private String eventType;
    /**
     * javascript function
     */
    private String method;
    /**
     * javascript function id
     */
    private String callerId;
    private String param;

    /**
     * Optional extra data, which stays null until metaData(...) is called.
     */
    private Map<String, Object> metaData;

    public JsEvent(WebViewComponent source) {
        super(source);
    }

    public JsEvent(WebViewComponent source, String eventType, String callerId, String param) {
        this(source, eventType, eventType, callerId, param);
    }

    public JsEvent(WebViewComponent source, String method, String eventType, String callerId, String param) {
        this(source);

        this.callerId = callerId;
        this.method = method;
        this.eventType = eventType;
        this.param = param;
    }

    @Override
    public WebViewComponent getSource() {
        // The cast holds because every constructor takes a WebViewComponent as the source.
        return (WebViewComponent) super.getSource();
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    public JsEvent metaData(Map<String, Object> metaData) {
        this.metaData = metaData;
        return this;
    }

    public JsEvent callerId(String callerId) {
        this.callerId = callerId;
        return this;
    }

    public String getCallerId() {
        return callerId;
    }

    public JsEvent method(String method) {
        this.method = method;
        return this;
    }

    public String getEventType() {
        return eventType;
    }

    public String getMethod() {
        return method;
    }

    public JsEvent param(String param) {
        this.param = param;
        return this;
    }

    public String getParam() {
        return param;
    }

    public JSONObject getJsonParam() throws JSONException {
        // Returns null for null, empty or non-object text such as "scan" or "[1]". Text that
        // starts with { but is malformed throws JSONException.
        return !TextUtils.isEmpty(param) && param.trim().startsWith("{") ? new JSONObject(param) : null;
    }
}
