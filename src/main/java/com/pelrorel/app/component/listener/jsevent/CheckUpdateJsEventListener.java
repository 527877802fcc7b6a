/*
 * Handles the page's check-update event by starting UpdateActivity for a result from the host
 * activity; the event's parameters are ignored.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.app.Activity;
import android.content.Intent;

import com.pelrorel.app.activity.UpdateActivity;
import com.pelrorel.app.constants.JsEventConstants;
import com.pelrorel.app.constants.RequestCodes;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventListener;

/**
 * JS→通知Native: 检查更新
 *
 */
public class CheckUpdateJsEventListener implements JsEventListener {

    /**
     * Used both to start UpdateActivity and to receive its result, so this listener is bound to
     * that activity.
     */
    private final Activity activity;

    public CheckUpdateJsEventListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canHandle(JsEvent jsEvent) {
        return JsEventConstants.CHECK_UPDATE.equals(jsEvent.getEventType());
    }

    @Override
    public void onEvent(JsEvent jsEvent, JsBridge jsBridge) {
        // Nothing is sent back to JS; the page learns the outcome only through whatever
        // UpdateActivity does.
        checkUpdate();
    }

    /**
     * The request code is how the host activity recognises this result in onActivityResult.
     * overridePendingTransition(0, 0) removes the transition animation.
     */
    private void checkUpdate() {
        Intent checkUpdateIntent = new Intent(this.activity, UpdateActivity.class);
        checkUpdateIntent.putExtra("fromMain", true);
        checkUpdateIntent.putExtra("fromMainFirst", true);
        this.activity.startActivityForResult(checkUpdateIntent, RequestCodes.CHECK_UPDATE_REQUEST);
        this.activity.overridePendingTransition(0, 0);
    }
}
