/*
 * Drives the settings screen, the log upload, the update service, MainApplication's message
 * handler and the boot receiver in an app started fresh for each test. SettingActivity is reached
 * the way the page reaches it, through the "__openActivity__" event, and is then built from the
 * intent that MainActivity started. Work done on background threads is awaited by polling toasts
 * in awaitToast. MockWebServer plays the upload server. The static
 * GlobalStates.waitForUpdateInteractive flag is reset before each test because it survives between
 * tests in one JVM.
 */
package com.pelrorel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelrorel.app.activity.MainActivity;
import com.pelrorel.app.activity.SettingActivity;
import com.pelrorel.app.activity.StartActivity;
import com.pelrorel.app.component.service.LogUploadService;
import com.pelrorel.app.core.GlobalStates;
import com.pelrorel.app.dagger.ComponentHolder;
import com.pelrorel.app.receiver.AlarmReceiver;
import com.pelrorel.app.service.CheckUpdateService;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The settings screen, the log upload, the update service, the message handler
 * and the boot receiver, in the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndUpdatesTest {

    private MainActivity main;

    @Before
    public void startApp() {
        // updateDialogsOfferTheUpdate shows that while this flag is true, a message 100 brings up
        // no new dialog.
        GlobalStates.waitForUpdateInteractive = false; // as in a fresh process
        main = AppRunner.start().get();
    }

    /**
     * Returns the controller rather than the activity, so a test can drive the screen's lifecycle.
     */
    private ActivityController<SettingActivity> settingsScreen() {
        AppRunner.page(main).nativeCall("cb", "{\"eventType\":\"__openActivity__\"}");
        return Robolectric.buildActivity(SettingActivity.class, AppRunner.nextStarted(main)).setup();
    }

    private SettingActivity openSettings() {
        return settingsScreen().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 s), idling the main looper each time so toasts
     * posted from background threads show. On timeout it returns the latest toast, which may be
     * null or another text, so the assertion shows what came instead.
     */
    private static String awaitToast(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            AppRunner.idle();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast.startsWith(prefix)) {
                return toast;
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsShowVersionsAndSaveOrClearTheRemoteAddress() throws Exception {
        // The screen shows both stored versions and, as its starting remote address,
        // BuildConfig.remoteH5.
        SettingActivity settings = openSettings();
        assertEquals("H5版本:0.1.0.0", text(settings, R.id.h5_version));
        assertEquals("APK版本:0.1.0.0", text(settings, R.id.apk_version));
        assertEquals(BuildConfig.remoteH5, text(settings, R.id.remoteH5_setting));

        ((TextView) settings.findViewById(R.id.remoteH5_setting)).setText("h5.example/app");
        settings.findViewById(R.id.setting_submit).performClick();
        Intent back = shadowOf(settings).getNextStartedActivity();
        MainActivity reloaded = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals("http://h5.example/app", AppRunner.lastSentToPage(reloaded));

        settings = openSettings();
        ((TextView) settings.findViewById(R.id.remoteH5_setting)).setText("");
        settings.findViewById(R.id.setting_submit).performClick();
        reloaded = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/h5/index.html", AppRunner.lastSentToPage(reloaded));

        File index = new File(ComponentHolder.getAppComponent().getStorage().getH5Root(), "index.html");
        FileUtils.write(index, "<html></html>", StandardCharsets.UTF_8);
        // Relaunching with the first intent now loads the local index.html: with the address
        // cleared, a file in the H5 root is used instead of the bundled asset.
        reloaded = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals("file://" + index.getAbsolutePath(), AppRunner.lastSentToPage(reloaded));
    }

    @Test
    public void checkUpdateButtonStartsTheCheck() throws Exception {
        openSettings().findViewById(R.id.check_update).performClick();
        assertEquals("更新任务已触发,请稍候", awaitToast("更新任务"));
    }

    @Test
    public void logUploadPostsTheDayLogToTheTypedAddress() throws Exception {
        // the user leaves the screen for a moment and comes back before uploading
        SettingActivity settings = settingsScreen().pause().stop().restart().start().resume().get();
        // The day's log must already hold something, so the body check below is meaningful.
        byte[] log = FileUtils.readFileToByteArray(new LogUploadService(settings).getLogFile());
        assertTrue(log.length > 0);
        Button upload = settings.findViewById(R.id.upload_submit);
        TextView address = settings.findViewById(R.id.upload_url);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("ok-42"));
            server.start();
            // The typed address is the server root; the request arrives at /upload under it.
            address.setText(server.url("/").toString());
            upload.performClick();
            assertEquals("上传完成:ok-42", awaitToast("上传"));
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("/upload", request.getPath());
            String body = request.getBody().readString(StandardCharsets.UTF_8);
            // The body is multipart: a "file" part named after the log file, plus "appId" and
            // "description" fields.
            assertTrue(body.contains("name=\"file\"; filename=\"" + new LogUploadService(settings).getLogFile().getName() + "\""));
            assertTrue(body.contains("name=\"appId\"") && body.contains("name=\"description\""));
            assertTrue(body.contains(new String(log, StandardCharsets.UTF_8)));
        }
    }

    @Test
    public void logUploadToADownServerToastsTheFailureAndEmptyAddressSendsNothing() throws Exception {
        SettingActivity settings = openSettings();
        // Starting then shutting down the server gives an address where nothing listens, so the
        // upload fails and toasts its failure.
        MockWebServer server = new MockWebServer();
        server.start();
        String address = server.url("/").toString();
        server.shutdown();
        ((TextView) settings.findViewById(R.id.upload_url)).setText(address);
        settings.findViewById(R.id.upload_submit).performClick();
        assertTrue(awaitToast("上传").startsWith("上传失败:"));

        // Clearing toasts lets a null latest toast prove that the empty address neither sent nor
        // toasted anything.
        ShadowToast.reset();
        Thread.sleep(1100); // past the button's one-second throttle
        ((TextView) settings.findViewById(R.id.upload_url)).setText("");
        settings.findViewById(R.id.upload_submit).performClick();
        // There is nothing to poll for here, so a fixed wait and one idle give any background work
        // the chance to show.
        Thread.sleep(300);
        AppRunner.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateServiceRunsInTheForegroundAndRepeatsWhileTheScreenIsOn() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Idling lets the application's service binding finish; HostServiceBinding hands it the
        // service's onBind binder.
        AppRunner.idle();
        assertNotNull(((MainApplication) app).mBinder);

        // Creating the service is enough to put it in the foreground with the launcher icon.
        ServiceController<CheckUpdateService> service = Robolectric.buildService(CheckUpdateService.class).create();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.mipmap.ic_launcher_donghai, notification.getSmallIcon().getResId());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A start command schedules an ELAPSED_REALTIME_WAKEUP alarm whose PendingIntent targets
        // AlarmReceiver.
        service.startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Cleared, so the next started service can only be the one started when the alarm fires.
        shadowOf(app).clearStartedServices();
        shadowOf(alarms).fireAlarm(alarm);
        AppRunner.idle();
        assertEquals(CheckUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Screen off starts nothing. With PowerManager reporting non-interactive, another start
        // command schedules no further alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRunner.idle();
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        int scheduled = shadowOf(alarms).getScheduledAlarms().size();
        service.startCommand(0, 2);
        assertEquals(scheduled, shadowOf(alarms).getScheduledAlarms().size());

        // Screen on starts the update service again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppRunner.idle();
        assertEquals(CheckUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static void send(int what, Bundle data) {
        // Targets MainApplication's handler with the given what code; idling afterwards runs
        // handleMessage before the test checks.
        Message message = Message.obtain(MainApplication.getHandler(), what);
        message.setData(data);
        message.sendToTarget();
        AppRunner.idle();
    }

    private static Bundle bundle(String... keyValues) {
        Bundle bundle = new Bundle();
        // Takes key/value pairs in order, so bundle("title", "t", "content", "c") holds two
        // strings; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void handlerRoutesEachMessageCode() {
        // Codes 90 and 98 toast a bundle string, 102 to 104 toast fixed texts, and 105 shows an
        // alert dialog whose message is "content".
        send(90, bundle("message", "echo"));
        assertEquals("echo", ShadowToast.getTextOfLatestToast());
        send(98, bundle("text", "update text"));
        assertEquals("update text", ShadowToast.getTextOfLatestToast());
        send(102, new Bundle());
        assertEquals("url异常", ShadowToast.getTextOfLatestToast());
        send(103, new Bundle());
        assertEquals("读取异常", ShadowToast.getTextOfLatestToast());
        send(104, new Bundle());
        assertEquals("json解析异常", ShadowToast.getTextOfLatestToast());
        send(105, bundle("title", "网络异常", "content", "下载失败"));
        assertEquals("下载失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Context owner = ShadowAlertDialog.getLatestAlertDialog().getContext();
        // Unwraps context wrappers until an Activity is found, to show that the dialog belongs to
        // MainActivity.
        while (owner instanceof ContextWrapper && !(owner instanceof android.app.Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(main, owner);

        // Moves the page elsewhere first, so that code 101 is seen to reload BuildConfig.remoteH5.
        AppRunner.webView(main).loadUrl("https://app.example/elsewhere");
        send(101, new Bundle());
        assertEquals(BuildConfig.remoteH5, AppRunner.lastSentToPage(main));
        SettingActivity settings = openSettings();
        // With the settings screen open, code 101 also makes that screen start MainActivity and
        // finish.
        send(101, new Bundle());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    private static Bundle updateFile(boolean forced) {
        Bundle data = bundle("version", "2.0.0.1", "fileName", "app-2.0.0.1-20210901.apk", "releaseTime", "20210901");
        // 2,500,000 bytes appear in the dialog titles as "2.5M"; forcedUpdate chooses between the
        // optional and forced APK dialogs.
        data.putLong("length", 2_500_000);
        data.putBoolean("forcedUpdate", forced);
        return data;
    }

    @Test
    public void updateDialogsOfferTheUpdate() {
        send(99, updateFile(false));
        AlertDialog apk = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本APP：2.0.0.1 【2.5M】", shadowOf(apk).getTitle().toString());
        assertEquals("以后 ", apk.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Choosing "later" on the optional APK dialog leaves the flag false.
        apk.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertTrue(!GlobalStates.waitForUpdateInteractive);

        send(99, updateFile(true));
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此为强制更新版本", shadowOf(forced).getMessage().toString());
        assertEquals("退出程序", forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // While the forced dialog is up, an H5 offer (code 100) shows nothing new.
        send(100, updateFile(false));
        assertSame(forced, ShadowAlertDialog.getLatestAlertDialog());

        GlobalStates.waitForUpdateInteractive = false;
        // With the flag cleared, code 100 offers the H5 update.
        send(100, updateFile(false));
        AlertDialog h5 = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本：2.0.0.1 【2.5M】", shadowOf(h5).getTitle().toString());
        h5.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the download on the looper, and the IllegalArgumentException
        // it throws surfaces through idle.
        try {
            AppRunner.idle();
            fail("the download needs an address, and this build has none");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no colon"));
        }
        // The loading dialog shown by the positive button is a plain Dialog and stays showing
        // after the failure.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing() && !(loading instanceof AlertDialog));
    }

    @Test
    public void bootStartsTheStartScreenInANewTask() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // BOOT_COMPLETED leads to StartActivity started with FLAG_ACTIVITY_NEW_TASK; the loop
        // skips any other activity started on the way.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRunner.idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (start != null && !StartActivity.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(start);
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
