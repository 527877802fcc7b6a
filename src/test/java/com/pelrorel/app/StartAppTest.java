/*
 * Starts the app under Robolectric and checks that the main screen's WebView loaded the configured
 * remote page, exposes a JsBridge under the name "android" and keeps file pages from reading other
 * origins; what it found is printed before the assertions run.
 */
package com.pelrorel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrorel.app.activity.MainActivity;
import com.pelrorel.app.core.js.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start, and the README's start command: the launcher screen hands over to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsThePageWithTheAndroidInterface() {
        // Checked first, because the steps below expect Robolectric to have created the app's own
        // application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        ActivityController<MainActivity> main = AppRunner.start();
        ShadowWebView webView = AppRunner.shadowWebView(main.get());
        Object bridge = webView.getJavascriptInterface("android");

        // These lines show the screen, page and interface in the output even when one of the
        // assertions below fails.
        System.out.println("screen: " + main.get().getClass().getName());
        System.out.println("page: " + webView.getLastLoadedUrl());
        System.out.println("interface android: " + (bridge == null ? "missing" : bridge.getClass().getName()));

        // The page must be exactly the build-time URL, with nothing added or rewritten.
        assertEquals(BuildConfig.remoteH5, webView.getLastLoadedUrl());
        assertNotNull(bridge);
        assertTrue(bridge instanceof JsBridge);
        // script in a local file page may not read other origins
        assertFalse(AppRunner.webView(main.get()).getSettings().getAllowUniversalAccessFromFileURLs());
    }
}
