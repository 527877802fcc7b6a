/*
 * Supplies per-activity objects, every one under ActivityScope, built around the single Activity
 * given at construction: file choosing, naming, viewing, downloading and expiry cleaning, the JS
 * event handler and listener lists, and the permission names to request. The file viewer picks its
 * implementation from the WEBVIEW_IMPL property of the application-wide AppEnvironment, reached
 * through ComponentHolder, so the application component must exist first. The downloader takes the
 * resolver and viewer bindings as parameters, so it uses the instances scoped to the same activity
 * component.
 */
package com.pelrorel.app.dagger.module;

import android.Manifest;
import android.app.Activity;

import com.pelrorel.app.component.activity.ActivityLifeCycleListener;
import com.pelrorel.app.component.activity.DefaultActivityLifeCycleListener;
import com.pelrorel.app.component.file.DefaultFileViewer;
import com.pelrorel.app.component.file.DownloadFileCleaner;
import com.pelrorel.app.component.file.SystemServiceDownloader;
import com.pelrorel.app.component.file.TbsFileReader;
import com.pelrorel.app.component.listener.jsevent.CheckIsUpdateH5RecentlyEventListener;
import com.pelrorel.app.component.listener.jsevent.CheckUpdateJsEventListener;
import com.pelrorel.app.component.listener.jsevent.CleanCacheAndUpdateJsEventListener;
import com.pelrorel.app.component.listener.jsevent.CopyToClipboardJsEventListener;
import com.pelrorel.app.component.listener.jsevent.DefaultJsEventListener;
import com.pelrorel.app.component.listener.jsevent.GetH5ArchiveFileHandler;
import com.pelrorel.app.component.listener.jsevent.GetVersionJsEventHandler;
import com.pelrorel.app.component.listener.jsevent.NfcReadTagJsEventListener;
import com.pelrorel.app.component.listener.jsevent.NfcWriteTagJsEventListener;
import com.pelrorel.app.component.listener.jsevent.OpenActivityJsEventListener;
import com.pelrorel.app.component.listener.jsevent.TestJsEventListener;
import com.pelrorel.app.component.listener.jsevent.WebviewManageJsEventListener;
import com.pelrorel.app.component.webview.DefaultFileNameResolver;
import com.pelrorel.app.component.webview.ImageFileChooser;
import com.pelrorel.app.constants.AppConstants;
import com.pelrorel.app.constants.PermsConstants;
import com.pelrorel.app.core.FileDownloader;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.core.js.JsEventHandler;
import com.pelrorel.app.core.js.JsEventListener;
import com.pelrorel.app.core.webview.FileChooser;
import com.pelrorel.app.core.webview.FileNameResolver;
import com.pelrorel.app.dagger.ActivityScope;
import com.pelrorel.app.dagger.ComponentHolder;

import dagger.Provides;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;

@dagger.Module
public class MainModule {

    /**
     * The same activity goes to every object here that takes one, so all of them act on the
     * activity this module was created for.
     */
    public final Activity activity;
    /**
     * Created empty and handed only to the lifecycle listener; no other method in this module
     * reads or writes it.
     */
    private final List<Object> activityScopeSubscribes;

    public MainModule(Activity activity) {
        this.activity = activity;
        this.activityScopeSubscribes = new ArrayList<Object>();
    }

    @ActivityScope
    @Provides
    ActivityLifeCycleListener activityLifeCycleListener() {
        return new DefaultActivityLifeCycleListener(activityScopeSubscribes);
    }

    @ActivityScope
    @Provides
    FileChooser imageFileChooser() {
        return new ImageFileChooser(activity);
    }

    @ActivityScope
    @Provides
    FileNameResolver fileNameResolver() {
        return new DefaultFileNameResolver();
    }

    /**
     * Chooses the viewer from the app component's AppEnvironment, so ComponentHolder must already
     * hold the application component. The constant is the receiver of equals, so a missing
     * property (null) falls through to DefaultFileViewer instead of throwing; only an exact match
     * with TENCENT_BROWSER_SERVICE_X5 gives TbsFileReader.
     */
    @ActivityScope
    @Provides
    FileViewer fileViewer() {
        String webViewImpl = ComponentHolder.getAppComponent().appEnvironment().getProperty(AppConstants.WEBVIEW_IMPL);
        if (AppConstants.TENCENT_BROWSER_SERVICE_X5.equals(webViewImpl)) {
            return new TbsFileReader(activity);
        }
        return new DefaultFileViewer(activity);
    }

    /**
     * Dagger supplies the resolver and viewer from fileNameResolver and fileViewer in this module,
     * so the downloader uses the same activity-scoped instances as any other consumer in that
     * component.
     */
    @ActivityScope
    @Provides
    FileDownloader fileDownloader(FileNameResolver fileNameResolver, FileViewer fileReader) {
        return new SystemServiceDownloader(activity, fileNameResolver, fileReader);
    }

    /**
     * Files expire after 30 days, and the filter returns true for every file, so it rules none
     * out.
     */
    @ActivityScope
    @Provides
    DownloadFileCleaner downloadFileCleaner() {
        DownloadFileCleaner.ExpireSetting expireSetting = new DownloadFileCleaner.ExpireSetting();
        expireSetting.setDuration(30);
        expireSetting.setTimeUnit(TimeUnit.DAYS);
        return new DownloadFileCleaner(activity, new FileFilter() {
            @Override
            public boolean accept(File file) {
                return true;
            }
        }, expireSetting);
    }


    /**
     * Returns a new mutable list of two handlers, version first then archive file; activity scope
     * gives one list per activity component.
     */
    @ActivityScope
    @Provides
    public List<JsEventHandler> defaultJsEventHandlers() {
        List<JsEventHandler> jsEventHandlers = new ArrayList<JsEventHandler>();
        jsEventHandlers.add(new GetVersionJsEventHandler(activity));
        jsEventHandlers.add(new GetH5ArchiveFileHandler(activity));
        return jsEventHandlers;
    }

    /**
     * Ten listeners are added in a fixed order, and WebviewManageJsEventListener is the only one
     * built without the activity.
     */
    @ActivityScope
    @Provides
    public List<JsEventListener> defaultJsEventListeners() {
        List<JsEventListener> jsEventListeners = new ArrayList<JsEventListener>();
        jsEventListeners.add(new CheckIsUpdateH5RecentlyEventListener(activity));
        jsEventListeners.add(new CheckUpdateJsEventListener(activity));
        jsEventListeners.add(new CleanCacheAndUpdateJsEventListener(activity));
        jsEventListeners.add(new CopyToClipboardJsEventListener(activity));
        jsEventListeners.add(new OpenActivityJsEventListener(activity));
        jsEventListeners.add(new NfcReadTagJsEventListener(activity));
        jsEventListeners.add(new NfcWriteTagJsEventListener(activity));
        jsEventListeners.add(new WebviewManageJsEventListener());
        jsEventListeners.add(new DefaultJsEventListener(activity));
        jsEventListeners.add(new TestJsEventListener(activity));
        return jsEventListeners;
    }

    /**
     * The base list holds six permissions. Because getAllPerms is set true just above, the
     * location permissions are always appended; for example, if LOCATION_PERMS held two names the
     * result would hold eight, with CAMERA first.
     */
    @ActivityScope
    @Provides
    @Named("requestPermission")
    public String[] requestPermission() {
        String[] permission = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CALL_PHONE,
        };
        //获取全部权限
        boolean getAllPerms = true;
        if (getAllPerms) {
            List<String> list = new ArrayList<>(Arrays.asList(permission));
            list.addAll(Arrays.asList(PermsConstants.LOCATION_PERMS));
            // A zero-length array argument lets toArray allocate a String[] of the list's exact
            // size.
            permission = list.toArray(new String[]{});
        }
        return permission;
    }

}
