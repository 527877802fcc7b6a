/*
 * Runs as a foreground service that checks for app updates in the background and lets bound
 * clients start checks directly. onCreate builds one UpdateFileFinderService that every later
 * check shares, registers a screen on/off receiver and posts the persistent notification.
 * onDestroy unregisters that receiver. Each start command runs an APK check on a new thread and,
 * while the screen is interactive, arms a one-shot alarm aimed at AlarmReceiver. Bound clients
 * reach the same finder through UpdateServiceBinder.
 */
package com.pelrorel.app.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.pelrorel.app.R;
import com.pelrorel.app.activity.MainActivity;
import com.pelrorel.app.core.GlobalStates;
import com.pelrorel.app.receiver.AEScreenOnOffReceiver;
import com.pelrorel.app.receiver.AlarmReceiver;
import com.pelrorel.app.utils.AppUtils;

public class CheckUpdateService extends Service {
    public static final String TAG = "CheckUpdateService";

    private final UpdateServiceBinder binder = new UpdateServiceBinder();
    private UpdateFileFinderService updateFileFinderService;
    private AEScreenOnOffReceiver mReceiver;

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate: " + Thread.currentThread());
        // Created with a null listener, so any update found before a client calls
        // setOnUpdateListener goes to the finder's no-op listener.
        updateFileFinderService = new UpdateFileFinderService(this, null);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.mReceiver = new AEScreenOnOffReceiver();
        this.registerReceiver(mReceiver, filter);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher_donghai)
                .setShowWhen(false)
                .setAutoCancel(false)
                .setContentTitle("通知")
                .setContentText("服务正在运行......")
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        // Notification id 1 keeps the service in the foreground, and tapping the notification
        // opens MainActivity.
        startForeground(1, notification);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Balances the registerReceiver call in onCreate, which is why the receiver is kept in
        // mReceiver.
        this.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // The check does blocking network I/O, so it runs off the main thread that onStartCommand
        // is called on. It is skipped while GlobalStates.waitForUpdateInteractive is set.
        new Thread() {
                @Override
                public void run() {
                    if (!GlobalStates.waitForUpdateInteractive)
                        updateFileFinderService.checkApkVersion();
                }
            }.start();

        // 若屏幕为开启状态才会设置定时作业
        if (AppUtils.isInteractive()) {
            AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                final int interval = 1000 * 60; // 1min
                long triggerAtTime = SystemClock.elapsedRealtime() + interval;
                Intent broadcastReceiverIntent = new Intent(this, AlarmReceiver.class);

                // Request code 0 with the same intent yields the same PendingIntent on every
                // start, so set replaces any pending alarm instead of adding another.
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, broadcastReceiverIntent, 0);
                // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and can wake
                // the device. triggerAtTime is now plus 60,000 ms.
                manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Local binder calls run on the caller's thread, so checkUpdate and checkH5Update block it on
     * the network request. setOnUpdateListener replaces the single listener that the background
     * checks also use.
     */
    public class UpdateServiceBinder extends Binder {
        public void checkUpdate() {
            updateFileFinderService.checkApkVersion();
        }

        public void checkH5Update() {
            updateFileFinderService.checkH5Version();
        }


        public void setOnUpdateListener(UpdateFileFinderService.OnUpdateListener onUpdateListener) {
            updateFileFinderService.setOnUpdateListener(onUpdateListener);
        }
    }
}
