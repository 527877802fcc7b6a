/*
 * Drives the started app's WebView the way the web engine would. It calls the shadow
 * WebViewClient, WebChromeClient, DownloadListener and touch listener directly, then inspects
 * started intents, dialogs, toasts, permission requests and files. Each test gets a fresh
 * MainActivity from the @Before step, and AppRunner.idle() runs queued main-looper work after a
 * simulated event so that its effects can be checked. Permission flows are finished by calling
 * onRequestPermissionsResult on the activity with the request code used. The circle test registers
 * this class on the default EventBus, and the @After step unregisters it.
 */
package com.pelrorel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrorel.app.activity.MainActivity;
import com.pelrorel.app.component.webview.WLog;
import com.pelrorel.app.component.webview.container.SystemWebViewWrapper;
import com.pelrorel.app.component.webview.container.X5WebViewWrapper;
import com.pelrorel.app.core.gesture.circle.CircleEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Links, downloads, file inputs, geolocation, page logging, gestures and permissions: the test
 * plays the web engine against the WebView of the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * The same array, in this order, is passed back as the result of request 101, so the three
     * denied results line up with these names.
     */
    private static final String[] FILE_PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private MainActivity main;
    private WebView webView;
    /**
     * Copy-on-write, so events added by the subscriber can be read from the test thread without
     * extra locking.
     */
    private final List<CircleEvent> circles = new CopyOnWriteArrayList<>();

    @Before
    public void startApp() {
        main = AppRunner.start().get();
        webView = AppRunner.webView(main);
    }

    @After
    public void stopListening() {
        // Only the circle test registers, so the check keeps every other test from unregistering a
        // subscriber that was never added.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Simulates a link tap; the return value of shouldOverrideUrlLoading is ignored, and the
     * outcome is read afterwards from started intents, the last loaded URL or toasts.
     */
    private void click(String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        AppRunner.idle();
    }

    /**
     * Asserts that a chooser was started and returns the intent it wraps, so callers can check the
     * action, type and data of what is offered.
     */
    private Intent openedWithChooser() {
        Intent chooser = AppRunner.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Grants at the shadow application level, so the app's permission checks answer granted; no
     * permission result is delivered to the activity.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void telLinkDialsOnceCallPermissionIsGranted() {
        // A tel link first shows a confirmation dialog whose view is a TextView holding the
        // number.
        click("tel:123");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("123", ((TextView) shadowOf(dialog).getView()).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // Confirming only requests CALL_PHONE; no activity starts until the result arrives.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(AppRunner.nextStarted(main));

        grant(Manifest.permission.CALL_PHONE);
        // With the permission now granted, delivering the result with code 5 makes the app start
        // ACTION_CALL for the same tel: URI.
        main.onRequestPermissionsResult(5, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = AppRunner.nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:123", call.getDataString());
    }

    @Test
    public void intentLinkFallsBackToItsBrowserUrlOrTellsTheUser() {
        click("intent:#Intent;action=com.example.NOTHING;S.browser_fallback_url=https%3A%2F%2Ffallback.example%2F;end");
        assertEquals("https://fallback.example/", shadowOf(webView).getLastLoadedUrl());
        // Without a fallback URL, the user only gets a toast.
        click("intent:#Intent;action=com.example.NOTHING;end");
        assertEquals("指定的第三方App未安装！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherSchemesOpenTheirAppAndWebLinksLoad() {
        // An unknown scheme is handed to the system as ACTION_VIEW, with the URL unchanged as its
        // data.
        click("weixin://dl/chat");
        Intent view = AppRunner.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/chat", view.getDataString());

        // http(s) pages, a .pdf link with no local copy and an asset page all load in the WebView
        // itself; the null check afterwards shows none of them started an activity.
        click("https://app.example/next");
        assertEquals("https://app.example/next", shadowOf(webView).getLastLoadedUrl());
        click("https://host.example/page.html");
        assertEquals("https://host.example/page.html", shadowOf(webView).getLastLoadedUrl());
        click("https://host.example/files/new.pdf");
        assertEquals("https://host.example/files/new.pdf", shadowOf(webView).getLastLoadedUrl());
        click("file:///android_asset/h5/index.html");
        assertEquals("file:///android_asset/h5/index.html", shadowOf(webView).getLastLoadedUrl());
        assertNull(AppRunner.nextStarted(main));

        // a message the page finished loading for, with a view type it does not know, loads nothing
        MainApplication.appParam.put("type", "2");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/h5/index.html");
        // The last URL sent to the page is still the asset page, so finishing with this type sent
        // nothing new.
        assertEquals("file:///android_asset/h5/index.html", AppRunner.lastSentToPage(main));
    }

    @Test
    public void linkToADownloadedDocumentOpensIt() throws Exception {
        // Creates the local copy the link should find, Download/pelrorel/report.pdf in public
        // storage; mkdirs runs only when the folder is absent.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pelrorel");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        assertTrue(new File(dir, "report.pdf").createNewFile());
        String before = shadowOf(webView).getLastLoadedUrl();

        // Because report.pdf already exists, the click opens it through a chooser with a content
        // URI under the com.pelrorel.app.provider authority. The file is neither loaded nor
        // downloaded, and the WebView's last URL stays the same.
        click("https://host.example/files/report.pdf");
        Intent view = openedWithChooser();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.pelrorel.app.provider/external/Download/pelrorel/report.pdf", view.getDataString());
        assertEquals(before, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void downloadGoesToDownloadManagerAndOpensWhenComplete() {
        // The filename a.pdf from the Content-Disposition header names the download and appears in
        // the start toast.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://host.example/files/a.pdf", "ua",
                "attachment; filename=\"a.pdf\"", "application/pdf", 10);
        assertEquals("开始下载文件:a.pdf", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) main.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Request ids are not known in advance, so the loop scans upward from 0 to the first id
        // the shadow DownloadManager holds; this is the only request enqueued so far in the test.
        long id = 0;
        while (shadowOf(downloads).getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(Uri.parse("https://host.example/files/a.pdf"), shadowOf(request).getUri());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRunner.idle();
        Intent view = openedWithChooser();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://downloads/all_downloads/" + id, view.getDataString());
        assertEquals("application/pdf", view.getType());

        // a failed download frees its name, so the user can start it again
        shadowOf(webView).getDownloadListener().onDownloadStart("https://host.example/files/b.pdf", "ua",
                "attachment; filename=\"b.pdf\"", "application/pdf", 10);
        // The next enqueued request, for b.pdf, has id + 1.
        shadowOf(shadowOf(downloads).getRequest(id + 1)).setStatus(DownloadManager.STATUS_FAILED);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        AppRunner.idle();
        shadowOf(webView).getDownloadListener().onDownloadStart("https://host.example/files/b.pdf", "ua",
                "attachment; filename=\"b.pdf\"", "application/pdf", 10);
        assertEquals("开始下载文件:b.pdf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldDownloadsAreCleanedWhenThePageStarts() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(downloads.isDirectory() || downloads.mkdirs());
        File old = new File(downloads, "old.pdf");
        File fresh = new File(downloads, "fresh.pdf");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // The old file is set 31 days back while the other is just created; starting again deletes
        // only the old one, so the cut-off lies between those two ages.
        assertTrue(old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)));

        // A second start within the same test runs the clean-up again, now with both files
        // present.
        AppRunner.start();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    /**
     * Minimal FileChooserParams for an image input in which only capture varies; createIntent
     * returns null, so the chooser seen below is the one the app builds.
     */
    private WebChromeClient.FileChooserParams params(final boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /**
     * Records whether the callback ran at all, so a null answer can be told apart from no answer.
     */
    private static class Answer implements ValueCallback<Uri[]> {
        Uri[] value;
        boolean answered;

        @Override
        public void onReceiveValue(Uri[] value) {
            this.value = value;
            this.answered = true;
        }
    }

    @Test
    public void fileInputGetsThePickedFileOrNullWhenCancelled() {
        // With all file permissions granted up front, the picker starts at once and no permission
        // request is made.
        grant(FILE_PERMS);
        Answer answer = new Answer();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answer, params(false));
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The result must come back through receiveResult for this same intent, which carries
        // request code 1234.
        assertEquals(1234, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The chooser's first initial intent is a camera capture whose EXTRA_OUTPUT is a content
        // URI rather than a file URI.
        Intent camera = (Intent) picker.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // An OK result with data delivers exactly that one URI to the page.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer.value);

        Answer cancelled = new Answer();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, cancelled, params(false));
        picker = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled picker still answers, with null, so the engine is not left waiting for a
        // value.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.value);
    }

    @Test
    public void wrappersBuiltWithoutAFileChooserDeclineTheFileInput() {
        // A wrapper from a default builder has no file chooser, so onShowFileChooser returns false
        // and the engine's default handling applies.
        SystemWebViewWrapper wrapper = SystemWebViewWrapper.builder(main).build();
        WebView system = (WebView) wrapper.getView();
        assertFalse(shadowOf(system).getWebChromeClient().onShowFileChooser(system, new Answer(), params(false)));
        wrapper.onRequestPermissionsResult(5, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED}); // and a granted permission is no crash
        // The X5 WebView wraps a system WebView here, so the check goes to that inner engine's
        // chrome client.
        com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) X5WebViewWrapper.builder(main).build().getView();
        WebView x5Engine = (WebView) x5.getView();
        assertFalse(shadowOf(x5Engine).getWebChromeClient().onShowFileChooser(x5Engine, new Answer(), params(false)));
    }

    @Test
    public void fileInputAnswersNullWhenPermissionsAreDenied() {
        Answer answer = new Answer();
        // Without granted permissions, a capture input first requests them with code 101 before
        // any picker starts.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answer, params(true));
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        // All three are denied, so the callback gets null and the user gets a toast.
        main.onRequestPermissionsResult(101, FILE_PERMS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(answer.answered);
        assertNull(answer.value);
        assertEquals("文件访问权限被禁止", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationPromptAnswerReachesTheEngineAndIsListed() {
        // Allowing the prompt must answer the engine and also record the origin; the record is
        // read back through the webview_control event with the command fetchOriginGeoLocationPerm,
        // whose reply lists origin and allowed.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://geo.example",
                HostGeolocationPermissions.ENGINE_CALLBACK);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertTrue(AppRunner.callEvent(main, "webview_control", "{\"command\":\"fetchOriginGeoLocationPerm\"}").contains("{\"origin\":\"https://geo.example\",\"allowed\":true}"));
    }

    @Test
    public void pageLogReachesWindowLogEscaped() {
        // The log line reaches the page as a javascript: URL that defines window.__log__ if it is
        // absent and then calls it. The apostrophe and the newline become \' and \n, so the string
        // literal stays intact.
        WLog.info("t", "it's\ndone");
        assertEquals("javascript:window.__log__ = window.__log__ ?  window.__log__: function(msg){ console.log(msg)} ;"
                + " __log__('[WLog-INFO] - it\\'s\\ndone')", AppRunner.lastSentToPage(main));
    }

    /**
     * Receives events only while the circle test has this object registered.
     */
    @Subscribe
    public void onCircle(CircleEvent event) {
        circles.add(event);
    }

    /**
     * Feeds one gesture: DOWN at the first point, a MOVE for every point including the first, then
     * UP back at the first point, all with one timestamp. The 300 ms sleep leaves time for a
     * result to be posted before the list is read.
     */
    private void trace(View.OnTouchListener touch, float[][] points) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        touch.onTouch(webView, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (float[] p : points) {
            touch.onTouch(webView, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
        }
        touch.onTouch(webView, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, points[0][0], points[0][1], 0));
        Thread.sleep(300);
    }

    @Test
    public void circleGesturePostsACircleEventAndASwipeDoesNot() throws InterruptedException {
        EventBus.getDefault().register(this);
        View.OnTouchListener touch = shadowOf(webView).getOnTouchListener();
        // 20 points on a horizontal line, from x=100 to x=480 at y=300.
        float[][] swipe = new float[20][];
        // 37 points at 10-degree steps from 0 to 360 on a radius-150 circle around (300, 400), so
        // the path ends where it started.
        float[][] circle = new float[37][];
        for (int i = 0; i < swipe.length; i++) {
            swipe[i] = new float[]{100 + 20 * i, 300};
        }
        for (int i = 0; i < circle.length; i++) {
            double a = Math.toRadians(10 * i);
            circle[i] = new float[]{(float) (300 + 150 * Math.cos(a)), (float) (400 + 150 * Math.sin(a))};
        }
        trace(touch, swipe);
        assertTrue(circles.isEmpty());
        trace(touch, circle);
        assertEquals(1, circles.size());
        // Exactly one event arrives, for the circle, and it reports all quadrants crossed and the
        // angle check met.
        assertTrue(circles.get(0).isFullQuadrant() && circles.get(0).isInDegree());
    }

    @Test
    public void startAsksForThePermissionsAndOffersSettingsWhenDeniedForGood() {
        // The start itself requests permissions with code 100, with camera first and fine location
        // last.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                request.requestedPermissions[request.requestedPermissions.length - 1]);
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denying every permission leads the app to offer the settings dialog, seen here as the
        // start of its holder activity.
        main.onRequestPermissionsResult(100, request.requestedPermissions, denied);
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                AppRunner.nextStarted(main).getComponent().getClassName());
    }
}
