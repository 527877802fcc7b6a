package com.pelrorel.app.core.webview;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebChromeClient;

/**
 * A FileChooserParams whose values are set in code rather than supplied by WebView. The mode
 * defaults to MODE_OPEN, and capture counts as enabled whenever the capture string is non-empty.
 * The single-type constructors wrap their argument in a one-element array, and every setter
 * replaces a value without checks. createIntent returns null here.
 */
public class ConfigurableFileChooserParams implements FileChooserParams {

    private int mode = WebChromeClient.FileChooserParams.MODE_OPEN;
    private String[] acceptTypes;
    private String capture = null;
    private String title;
    private String filenameHint;

    public ConfigurableFileChooserParams(String[] acceptTypes, String capture) {
        this.acceptTypes = acceptTypes;
        this.capture = capture;
    }

    /**
     * Leaves capture null, so isCaptureEnabled is false until setCapture gives a non-empty string.
     */
    public ConfigurableFileChooserParams(String acceptType) {
        this(new String[]{acceptType}, null);
    }

    public ConfigurableFileChooserParams(String acceptType, String capture) {
        this(new String[]{acceptType}, capture);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAcceptTypes(String[] acceptTypes) {
        this.acceptTypes = acceptTypes;
    }

    public void setCapture(String capture) {
        this.capture = capture;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFilenameHint(String filenameHint) {
        this.filenameHint = filenameHint;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public String[] getAcceptTypes() {
        return acceptTypes;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one disables capture; any other
     * string enables it.
     */
    @Override
    public boolean isCaptureEnabled() {
        return !TextUtils.isEmpty(capture);
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public String getFilenameHint() {
        return filenameHint;
    }

    @Override
    public Intent createIntent() {
        return null;
    }
}
