/*
 * Dagger module that supplies the activity-scoped web view objects for one host activity. The web
 * view component is built from either an X5 or a system wrapper builder, chosen from an app
 * environment property. The builder is given the file download, chooser, name resolver and viewer
 * collaborators plus a circle-gesture touch listener. The JS invoker and the H5 loader both take
 * that one scoped component, so within an activity scope they drive the same web view.
 */
package com.pelrorel.app.dagger.module;

import android.app.Activity;
import android.view.View;

import com.pelrorel.app.component.webview.H5Loader;
import com.pelrorel.app.component.webview.container.SystemWebViewWrapper;
import com.pelrorel.app.component.webview.container.WebViewWrapperSpec;
import com.pelrorel.app.component.webview.container.X5WebViewWrapper;
import com.pelrorel.app.constants.AppConstants;
import com.pelrorel.app.core.FileDownloader;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.core.gesture.circle.CircleGestureListener;
import com.pelrorel.app.core.gesture.circle.DefaultCircleEventListener;
import com.pelrorel.app.core.js.DefaultJsInvoker;
import com.pelrorel.app.core.js.JsInvoker;
import com.pelrorel.app.core.webview.FileChooser;
import com.pelrorel.app.core.webview.FileNameResolver;
import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.dagger.ActivityScope;
import com.pelrorel.app.dagger.ComponentHolder;

import dagger.Module;
import dagger.Provides;

@Module
public class WebViewModule {

    /**
     * The activity handed to whichever wrapper builder is chosen, so each module instance serves
     * one activity.
     */
    private final Activity hostActivity;

    public WebViewModule(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    @ActivityScope
    @Provides
    WebViewComponent webViewComponent(FileDownloader fileDownloader, FileChooser fileChooser, FileNameResolver fileNameResolver, FileViewer fileViewer) {
        return determineWebViewWrapperBuilder()
                .fileDownloader(fileDownloader)
                .fileChooser(fileChooser)
                .fileNameResolver(fileNameResolver)
                .fileViewer(fileViewer)
                .touchListener(getOnTouchListener())
                .build();
    }

    /**
     * Only an exact match with the X5 constant selects the X5 wrapper, with its debug-page flag
     * on; a missing property or any other value falls back to the system web view.
     */
    private WebViewWrapperSpec<?, ? extends WebViewComponent> determineWebViewWrapperBuilder() {
        String webViewImpl = ComponentHolder.getAppComponent().appEnvironment().getProperty(AppConstants.WEBVIEW_IMPL);
        return AppConstants.TENCENT_BROWSER_SERVICE_X5.equals(webViewImpl)
                ? X5WebViewWrapper.builder(hostActivity).gotoDebugTbsPageIfNotExist(true)
                : SystemWebViewWrapper.builder(hostActivity);
    }

    /**
     * A fresh listener is built on each call; the scoped component provider calls it once per
     * component.
     */
    private View.OnTouchListener getOnTouchListener() {
        return new CircleGestureListener(new DefaultCircleEventListener());
    }

    @ActivityScope
    @Provides
    JsInvoker jsInvoker(WebViewComponent webViewComponent) {
        return new DefaultJsInvoker(webViewComponent);
    }

    @ActivityScope
    @Provides
    H5Loader h5Loader(WebViewComponent webViewComponent) {
        return new H5Loader(webViewComponent);
    }

}
