package com.pelrorel.app.core.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * An abstraction over a web view. It covers Bundle state save and restore, posting runnables,
 * JavaScript interfaces, navigation, its Android View and host activity, and EasyPermissions
 * callbacks.
 */
public interface WebViewComponent extends EasyPermissions.PermissionCallbacks {

    void saveState(Bundle outState);

    void restoreState(Bundle savedInstanceState);

    boolean post(Runnable runnable);

    Activity getHostActivity();

    boolean isNeedInteractive();

    void addJavascriptInterface(Object object, String name);

    void loadUrl(String url);

    boolean canGoBack();

    void goBack();

    View getView();
}
