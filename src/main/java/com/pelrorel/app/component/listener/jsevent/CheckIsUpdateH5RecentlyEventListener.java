/*
 * Answers the page's question of whether H5 content was updated recently. It returns the version
 * stored under the preference key h5 and then clears it, so each stored version is handed out only
 * once.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelrorel.app.constants.JsEventConstants;
import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventListener;
import com.pelrorel.app.dagger.ComponentHolder;

/**
 * JS→通知Native: 检查H5是否刚更新了
 */
public class CheckIsUpdateH5RecentlyEventListener extends ContextContainer implements JsEventListener {

    public CheckIsUpdateH5RecentlyEventListener(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(JsEvent jsEvent) {
        return jsEvent.getEventType().equals(JsEventConstants.UPDATE_H5_RECENTLY);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onEvent(JsEvent jsEvent, JsBridge jsBridge) {
        // 读取H5更新版本
        SharedPreferences sharedPreferences = ComponentHolder.getAppComponent().sharedPreferences();
        String h5Version = sharedPreferences.getString("h5", "");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 读到了之后，把数据更新掉, 避免多种情况下的重复读取数据
        if (!"".equals(h5Version)) {
            editor.putString("h5", "");
            editor.commit();
        }
        jsBridge.getJsInvoker().callBack(jsEvent.getMethod(), jsEvent.getCallerId(), h5Version, true);
    }
}
