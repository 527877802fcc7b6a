package com.pelrorel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.pelrorel.app.activity.MainActivity;
import com.pelrorel.app.activity.StartActivity;
import com.pelrorel.app.core.js.JsBridge;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/**
 * Starts the app the way Android does (launcher intent to StartActivity, then the activity it
 * hands over to) and plays the host's side for the tests.
 */
public final class AppRunner {

    private AppRunner() {
    }

    public static ActivityController<MainActivity> start() {
        // as on a device, the public folders (Download, Pictures) lie in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its roots in a static cache: start from none, as a new process does.
        // It reads its paths resource on first use, and a first use on a background thread (the
        // log upload) never completes under Robolectric, so it is read here on the main thread.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.pelrorel.app.provider",
                new File(Environment.getExternalStorageDirectory(), "any"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity startActivity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        Intent next = Shadows.shadowOf(startActivity).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("StartActivity did not hand over to MainActivity: " + next);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static WebView webView(MainActivity activity) {
        return (WebView) activity.getView().getView();
    }

    public static ShadowWebView shadowWebView(MainActivity activity) {
        return Shadows.shadowOf(webView(activity));
    }

    /**
     * The object the page calls as "android".
     */
    public static JsBridge page(MainActivity activity) {
        return (JsBridge) shadowWebView(activity).getJavascriptInterface("android");
    }

    /**
     * What the app sent to the page last (a javascript: URL), once the posted calls have run.
     */
    public static String lastSentToPage(MainActivity activity) {
        idle();
        return shadowWebView(activity).getLastLoadedUrl();
    }

    /**
     * The page calls nativeCall("cb", {"eventType": eventType, "eventData": eventData}); returns
     * what the app sent back.
     */
    public static String callEvent(MainActivity activity, String eventType, String eventData) {
        String param = "{\"eventType\":" + JSONObject.quote(eventType)
                + (eventData == null ? "" : ",\"eventData\":" + JSONObject.quote(eventData)) + "}";
        page(activity).nativeCall("cb", param);
        return lastSentToPage(activity);
    }

    /**
     * Waits for work of the app's own background threads to reach the page.
     */
    public static String waitForPage(MainActivity activity, String prefix) throws InterruptedException {
        String sent = null;
        for (int i = 0; i < 500 && (sent == null || !sent.startsWith(prefix)); i++) {
            Thread.sleep(10);
            sent = lastSentToPage(activity);
        }
        return sent;
    }

    /**
     * The next activity the app started, passing over the host's permission dialogs.
     */
    public static Intent nextStarted(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
