package com.pelrorel.app.core.webview;

import android.content.Intent;

/**
 * Has the same getters as the platform's WebChromeClient.FileChooserParams, in a form that code
 * here can implement.
 */
public interface FileChooserParams {
    int getMode();

    String[] getAcceptTypes();

    boolean isCaptureEnabled();

    CharSequence getTitle();

    String getFilenameHint();

    Intent createIntent();
}
