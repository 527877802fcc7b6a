/*
 * Lets the page manage WebView geolocation permissions through the webview_control JS event,
 * matched ignoring case. The command field of the JSON param picks the action:
 * fetchOriginGeoLocationPerm returns the per-origin grants from GeoPermUtils, and
 * clearGeoLocationData clears one origin or all of them. The ServiceResult is always sent back
 * through the JS callback.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.text.TextUtils;
import android.webkit.GeolocationPermissions;

import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventListener;
import com.pelrorel.app.core.model.ServiceResult;
import com.pelrorel.app.utils.JsonUtils;
import com.pelrorel.app.utils.webview.GeoPermUtils;
import com.pelrorel.app.utils.webview.OriginGeoLocationPerm;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用jsbridge来管理用户的地理位置权限
 */
public class WebviewManageJsEventListener implements JsEventListener {


    public WebviewManageJsEventListener() {
    }

    @Override
    public boolean canHandle(JsEvent event) {
        return "webview_control".equalsIgnoreCase(event.getEventType());
    }

    @Override
    public void onEvent(JsEvent event, JsBridge jsBridge) {
        // Starts as success; only a param parse failure sets it false, so an unknown command still
        // replies success with no data.
        ServiceResult<Object> result = new ServiceResult<>(true, null);
        JSONObject json = null;
        try {
            json = event.getJsonParam();
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setException(e);
        }

        if (json != null) {
            final String command = json.optString("command");
            if ("fetchOriginGeoLocationPerm".equals(command)) {
                final List<OriginGeoLocationPerm> originGeoLocationPerms = GeoPermUtils.fetchOriginGeoLocationPerm();
                result.setData(originGeoLocationPerms);
            } else if ("clearGeoLocationData".equals(command)) {
                JSONObject param = json.optJSONObject("param");
                // With no param object nothing is cleared, yet the reply still reports success.
                if (param != null) {
                    String origin = param.optString("origin", "");
                    // A missing or empty origin clears stored permissions for every origin and
                    // adds a "cleared location requests for all sites" message.
                    if (!TextUtils.isEmpty(origin)) {
                        GeolocationPermissions.getInstance().clear(origin);
                    } else {
                        GeolocationPermissions.getInstance().clearAll();
                        result.setMessage("清除所有网站的位置请求信息");
                    }
                }
            }
        }

        jsBridge.getJsInvoker().callBack(event.getMethod(), event.getCallerId(), JsonUtils.toJsonString(result), true);

    }

}
