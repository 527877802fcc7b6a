/*
 * Fluent base for WebView wrapper builders. It stores the host Activity and the optional
 * collaborators that the wrapper's constructor reads. The self type T makes each chained setter
 * return the concrete builder, so subclass-only methods stay callable mid-chain. A subclass
 * supplies build to turn the collected options into R.
 */
package com.pelrorel.app.component.webview.container;

import android.app.Activity;
import android.view.View;

import com.pelrorel.app.core.FileDownloader;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.core.webview.FileChooser;
import com.pelrorel.app.core.webview.FileNameResolver;

/**
 * T must be the subclass itself, because each setter's unchecked cast of this to T is valid only
 * then.
 */
public abstract class WebViewWrapperSpec<T extends WebViewWrapperSpec<T, R>, R> {
    /**
     * The host is the only required value; it is fixed in the constructor and used to create the
     * WebView.
     */
    final Activity host;
    /**
     * Left null unless set. The wrapper checks each option for null and skips the matching
     * feature, so none of them is required.
     */
    FileDownloader fileDownloader;
    FileChooser fileChooser;
    FileNameResolver fileNameResolver;
    FileViewer fileViewer;
    View.OnTouchListener onTouchListener;

    public WebViewWrapperSpec(Activity host) {
        this.host = host;
    }

    public T fileDownloader(FileDownloader fileDownloader) {
        this.fileDownloader = fileDownloader;
        return (T) this;
    }

    public T fileChooser(FileChooser fileChooser) {
        this.fileChooser = fileChooser;
        return (T) this;
    }

    public T fileNameResolver(FileNameResolver fileNameResolver) {
        this.fileNameResolver = fileNameResolver;
        return (T) this;
    }

    public T fileViewer(FileViewer fileViewer) {
        this.fileViewer = fileViewer;
        return (T) this;
    }

    public T touchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
        return (T) this;
    }

    public abstract R build();
}
