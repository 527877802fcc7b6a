/*
 * Covers the JS events and device queries. Each test starts the app through AppRunner and plays
 * the page: it calls nativeCall with callback id "cb" and a JSON or bare event-type param, or one
 * of the bridge's dedicated methods. It then reads the javascript: URL the app sends back, along
 * with side effects such as toasts, started activities, the clipboard, stored versions, and the
 * location store in HostGeolocationPermissions. Answers to nativeCall come back as
 * windowNativeBridge.nativeCallback('nativeCall','cb',…). Dedicated methods such as getDeviceId
 * answer with their own name and id.
 */
package com.pelrorel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.pelrorel.app.activity.MainActivity;
import com.pelrorel.app.activity.SettingActivity;
import com.pelrorel.app.activity.UpdateActivity;
import com.pelrorel.app.component.file.Storage;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.dagger.ComponentHolder;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The JS events and device queries: the page calls the started app through "android" and reads the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class JsEventsTest {

    /**
     * The webview_control command that lists stored location answers, reused in each listing
     * below.
     */
    private static final String FETCH_PERMS = "{\"command\":\"fetchOriginGeoLocationPerm\"}";

    private MainActivity main;
    private JsBridge page;

    @Before
    public void startApp() {
        main = AppRunner.start().get();
        page = AppRunner.page(main);
    }

    /**
     * Sends the param string exactly as given; lastSentToPage idles the looper first, so work the
     * app posted has run.
     */
    private String call(String json) {
        page.nativeCall("cb", json);
        return AppRunner.lastSentToPage(main);
    }

    /**
     * Builds the eventType/eventData JSON instead of taking a raw string.
     */
    private String event(String eventType, String eventData) {
        return AppRunner.callEvent(main, eventType, eventData);
    }

    @Test
    public void getVersionAnswersBothVersionsAndToastsThem() {
        // With nothing stored, both versions read 0.1.0.0. The answer JSON is quoted inside the JS
        // string, and the same two values go to a toast.
        String sent = call("{\"eventType\":\"getVersion\"}");
        assertEquals("javascript:windowNativeBridge.nativeCallback('nativeCall','cb',"
                + "'{\"apkVersion\":\"0.1.0.0\",\"h5Version\":\"0.1.0.0\"}')", sent);
        assertEquals("当前apk版本:0.1.0.0,h5版本:0.1.0.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyListenerSeesEveryEventEvenWhenAHandlerAnswers() {
        // The listener accepts every event but sends nothing, yet still sees both events, which
        // the app's own handlers answer too. Dispatch does not stop at the first handler.
        final java.util.List<String> seen = new java.util.ArrayList<>();
        page.register(new com.pelrorel.app.core.js.JsEventListener() {
            public boolean canHandle(com.pelrorel.app.core.js.JsEvent event) {
                return true;
            }

            public void onEvent(com.pelrorel.app.core.js.JsEvent event, JsBridge bridge) {
                seen.add(event.getEventType());
            }
        });
        call("{\"eventType\":\"getVersion\"}");
        call("{\"eventType\":\"isUpdateH5\"}");
        assertEquals(java.util.Arrays.asList("getVersion", "isUpdateH5"), seen);
    }

    @Test
    public void plainStringParamIsTheEventType() throws Exception {
        Storage storage = ComponentHolder.getAppComponent().getStorage();
        // Writing the H5 version file changes what getVersion reports; the bare string
        // "getVersion" is taken as the event type.
        FileUtils.write(storage.getH5VersionFile(), "1.2.3.4", StandardCharsets.UTF_8);
        assertTrue(call("getVersion").contains("\"h5Version\":\"1.2.3.4\""));
    }

    @Test
    public void getH5ArchiveFailsWithoutADownloadAddress() {
        // This build has no download address for the H5 archive, so the answer reports success
        // false with a message.
        String sent = call("{\"eventType\":\"getH5Archive\"}");
        assertTrue(sent, sent.contains("\"success\":false"));
        assertTrue(sent, sent.contains("当前应用不支持离线操作"));
    }

    @Test
    public void isUpdateH5ReturnsTheStoredVersionOnce() {
        // commit writes synchronously, so the value is stored before the call. The first
        // isUpdateH5 returns it and the second returns an empty string.
        ComponentHolder.getAppComponent().sharedPreferences().edit().putString("h5", "1.0.0.2").commit();
        assertTrue(call("{\"eventType\":\"isUpdateH5\"}").endsWith("'cb','1.0.0.2')"));
        assertTrue(call("{\"eventType\":\"isUpdateH5\"}").endsWith("'cb','')"));
    }

    @Test
    public void checkUpdateRunsUpdateActivityAndToastsItsAnswer() {
        // checkUpdate starts UpdateActivity for a result with request code 10.
        call("{\"eventType\":\"checkUpdate\"}");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UpdateActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(10, request.requestCode);

        // UpdateActivity finishes during setup; its result code and intent are handed back to
        // MainActivity, which toasts its answer.
        Activity update = Robolectric.buildActivity(UpdateActivity.class, request.intent).setup().get();
        assertTrue(update.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        call("{\"eventType\":\"checkUpdate\"}"); // this time the user backs out of the update screen
        request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("用户取消操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanCacheAndUpdateResetsBothVersions() throws Exception {
        Storage storage = ComponentHolder.getAppComponent().getStorage();
        storage.updateApkVersion("2.0.0.0");
        storage.updateH5Version("2.0.0.1");
        call("{\"eventType\":\"cleanCacheAndUpdate\"}");
        assertEquals("0.1.0.0", storage.getApkVersionNumber("x"));
        assertEquals("0.1.0.0", storage.getH5VersionNumber("x"));
        assertEquals("当前应用没有设置更新地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyToClipBoardKeepsTheContentAndIgnoresEmptyContent() {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // A non-empty Content becomes the primary clip; the empty one that follows leaves "abc" in
        // place.
        event("copyToClipBoard", "{\"Label\":\"l\",\"Content\":\"abc\"}");
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        event("copyToClipBoard", "{\"Label\":\"l\",\"Content\":\"\"}");
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openActivityOpensTheSettings() {
        call("{\"eventType\":\"__openActivity__\"}");
        // nextStarted skips permission request intents, so the settings screen is the first real
        // activity found.
        assertEquals(SettingActivity.class.getName(), AppRunner.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void webviewControlListsAndClearsLocationAnswers() {
        // Stores answers as the engine would after the page's prompt, because retain is true.
        HostGeolocationPermissions.ENGINE_CALLBACK.invoke("https://a.example", true, true);
        HostGeolocationPermissions.ENGINE_CALLBACK.invoke("https://b.example", false, true);
        String listed = event("webview_control", FETCH_PERMS);
        assertTrue(listed, listed.contains("{\"origin\":\"https://a.example\",\"allowed\":true}"));
        assertTrue(listed, listed.contains("{\"origin\":\"https://b.example\",\"allowed\":false}"));

        // With an origin, clearGeoLocationData removes only that origin; with an empty param it
        // clears all and answers with a message.
        event("webview_control", "{\"command\":\"clearGeoLocationData\",\"param\":{\"origin\":\"https://a.example\"}}");
        listed = event("webview_control", FETCH_PERMS);
        assertTrue(listed, !listed.contains("a.example") && listed.contains("b.example"));

        String cleared = event("webview_control", "{\"command\":\"clearGeoLocationData\",\"param\":{}}");
        assertTrue(cleared, cleared.contains("清除所有网站的位置请求信息"));
        assertTrue(event("webview_control", FETCH_PERMS)
                .contains("\"data\":[]"));
    }

    @Test
    public void testEventListsTheFilesDir() {
        // The "test" event answers success and a listing that includes the files directory.
        String sent = event("test", "{}");
        assertTrue(sent, sent.contains("\"success\":true"));
        assertTrue(sent, sent.contains("Context:FileDir"));
        // the app's data is copied to its own download folder, not to the public one
        assertTrue(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pelrorel/files").isDirectory());
        // The public Downloads folder gets no copy.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pelrorel/files").exists());
    }

    @Test
    public void callWithoutEventTypeIsUnknownAndToastsTheParam() {
        // Without an eventType the event is unknown, and the toast quotes the eventData.
        call("{\"eventData\":\"hello\"}");
        assertEquals("param: hello !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badInputIsToldNotCrashed() {
        // A null param and malformed JSON each end in a toast instead of an exception reaching the
        // page.
        page.nativeCall("cb", null);
        assertEquals("调用参数不能为空", ShadowToast.getTextOfLatestToast());
        page.nativeCall("cb", "{not json");
        assertEquals("JsBridge.nativeCall failed, param:{not json", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getDeviceIdAsksForThePhoneStatePermissionFirst() {
        // Without READ_PHONE_STATE the first call only requests the permission. After it is
        // granted and a device id is set, both the dedicated method and nativeCall answer that id.
        page.getDeviceId("id1", null);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        page.getDeviceId("id1", null);
        assertEquals("javascript:windowNativeBridge.nativeCallback('getDeviceId','id1','860000000000001')",
                AppRunner.lastSentToPage(main));
        assertTrue(call("{\"eventType\":\"getDeviceId\"}").endsWith("'cb','860000000000001')"));
    }

    @Test
    public void getMacAddressAnswersTheMac() {
        String sent = call("{\"eventType\":\"getMacAddress\"}");
        // The answer must be six hex pairs joined by colons.
        assertTrue(sent, sent.matches("javascript:windowNativeBridge.nativeCallback\\('nativeCall','cb','([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}'\\)"));
    }
}
