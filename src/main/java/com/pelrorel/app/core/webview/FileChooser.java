package com.pelrorel.app.core.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Callbacks a host implements to serve file picking from a web page. It also receives
 * EasyPermissions results. Single-file and multi-file requests each carry their own ValueCallback
 * type, Uri or Uri[], together with the request parameters. onFileChosen takes the result intent
 * and a success flag.
 */
public interface FileChooser extends EasyPermissions.PermissionCallbacks {
    void onFileChosen(Intent data, boolean success);
    void onFileChooseFile(ValueCallback<Uri> uriValueCallback, FileChooserParams fileChooserParams);
    void onFileChooseFiles(ValueCallback<Uri[]> uriValueCallback, FileChooserParams fileChooserParams);
}
