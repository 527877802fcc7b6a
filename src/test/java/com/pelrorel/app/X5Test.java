/*
 * Runs the X5 variant with the real TBS SDK, which has no X5 engine here. The first test starts
 * the launcher only to capture the intent it passes on, then switches the webViewImpl property to
 * tbs_x5 and builds MainActivity from that intent so the X5 wrapper is chosen. It checks that the
 * bridge, client, download listener and file-origin setting reach the inner system WebView. The
 * second test opens the file view screen with each of the two ways of passing a file.
 */
package com.pelrorel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelrorel.app.activity.MainActivity;
import com.pelrorel.app.activity.StartActivity;
import com.pelrorel.app.activity.TbsX5FileViewActivity;
import com.pelrorel.app.component.ActivityFileViewer;
import com.pelrorel.app.component.webview.container.X5WebViewWrapper;
import com.pelrorel.app.dagger.ComponentHolder;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/**
 * The X5 variant with the real SDK. Here the SDK has no X5 engine: its WebView falls back
 * to the system one, getX5WebViewExtension() answers null, and so the wrapper loads the TBS debug
 * page and waits for the user instead of loading the H5 page; the file reader has no plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public class X5Test {

    @Test
    public void x5WrapperIsJoinedButWithoutTheEngineShowsTheDebugPage() {
        Intent next = AppRunner.nextStarted(Robolectric.buildActivity(StartActivity.class).setup().get());
        // The property has to be set before MainActivity is built for the X5 wrapper to be picked.
        ComponentHolder.getAppComponent().appEnvironment().setProperty("webViewImpl", "tbs_x5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppRunner.idle();

        assertTrue(main.getView() instanceof X5WebViewWrapper);
        com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) main.getView().getView();
        // The X5 WebView's getView() is the system WebView it fell back to, so the Robolectric
        // shadow applies to that view.
        ShadowWebView engine = org.robolectric.Shadows.shadowOf((WebView) x5.getView());
        assertNotNull(engine.getJavascriptInterface("android"));
        assertNotNull(engine.getWebViewClient());
        assertNotNull(engine.getDownloadListener());
        assertFalse(((WebView) x5.getView()).getSettings().getAllowUniversalAccessFromFileURLs());

        // With no extension, the wrapper asks for user interaction and has loaded the TBS debug
        // page in place of the app page.
        assertNull(x5.getX5WebViewExtension());
        assertTrue(main.getView().isNeedInteractive());
        assertEquals("http://debugtbs.qq.com", engine.getLastLoadedUrl());
    }

    @Test
    public void fileViewScreenOpensTheFileGivenByFileUriOrByFile() throws Exception {
        File file = new File(AppRunner.start().get().getFilesDir(), "report.pdf");
        assertTrue(file.createNewFile());
        // The same file is passed once as a file URI under FILE_URI and once as a File under
        // FILE_PATH, and both must give the same screen.
        for (Intent intent : new Intent[]{new Intent().putExtra(ActivityFileViewer.FILE_URI, Uri.fromFile(file)),
                new Intent().putExtra(ActivityFileViewer.FILE_PATH, file)}) {
            // Reset so each pass checks its own toast and not one left over from the earlier pass.
            ShadowToast.reset();
            Activity viewer = Robolectric.buildActivity(TbsX5FileViewActivity.class, intent).setup().get();
            ViewGroup container = viewer.findViewById(R.id.fileViewContainer);
            // The reader view is attached even though it then toasts that the type is not
            // supported, because the SDK has no reader plug-in here.
            assertTrue(container.getChildAt(0) instanceof TbsReaderView);
            assertEquals("暂不支持浏览该类型文件", ShadowToast.getTextOfLatestToast());
        }
    }
}
