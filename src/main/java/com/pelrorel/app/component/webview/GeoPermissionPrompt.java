package com.pelrorel.app.component.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

/**
 * Asks the user whether a page origin may use the location, and gives the WebView the answer.
 * The answer is retained, so GeolocationPermissions lists it afterwards.
 */
public class GeoPermissionPrompt {
    private final Activity activity;

    public GeoPermissionPrompt(Activity activity) {
        this.activity = activity;
    }

    public void onPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("位置信息")
                .setMessage(origin + " 请求获取您的位置信息")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, true);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, true);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
