/*
 * Answers the getVersion JS event, with an exact, case-sensitive match, by reading the APK and H5
 * version strings from the app's Storage. It shows both in a long toast and returns them as a JSON
 * object string.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.pelrorel.app.component.file.Storage;
import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventHandler;
import com.pelrorel.app.dagger.ComponentHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取apk和h5版本号
 */
public class GetVersionJsEventHandler extends ContextContainer implements JsEventHandler {
    public static final String TAG = "GetVersionHandler";
    public static final String GET_H5_APK_VERSION_EVENT_TYPE = "getVersion";

    public GetVersionJsEventHandler(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(JsEvent event) {
        return GET_H5_APK_VERSION_EVENT_TYPE.equals(event.getEventType());
    }

    @Override
    public String onEvent(JsEvent event, JsBridge jsBridge) {

        // The Storage is fetched from the Dagger component on every call, so the values reflect
        // what is stored at that moment.
        final Storage storage = ComponentHolder.getAppComponent().getStorage();
        final String apkVersion = storage.getApkVersionNumber("0.1.0.0");
        final String h5Version = storage.getH5VersionNumber("0.1.0.0");
        // Toast.makeText needs a thread with a Looper, so this handler has to be invoked on one,
        // such as the main thread.
        Toast.makeText(context, String.format("当前apk版本:%s,h5版本:%s", apkVersion, h5Version), Toast.LENGTH_LONG).show();
        final JSONObject json = new JSONObject();
        try {
            json.put("apkVersion", apkVersion);
            json.put("h5Version", h5Version);
        } catch (JSONException e) {
            // A failed put is only logged, so the returned JSON may lack that key rather than
            // reporting an error.
            Log.e(TAG, "json put failed" + e.getMessage());
        }
        return json.toString();
    }
}
