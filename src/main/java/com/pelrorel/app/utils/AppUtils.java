/*
 * Static helpers for the app context, network state, screen state and APK install.
 * getApplicationContext, and isInteractive through it, depend on ComponentHolder.getAppComponent()
 * returning a component. The two network checks share activeNetwork and report false whenever no
 * network information is available.
 */
package com.pelrorel.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.pelrorel.app.dagger.ComponentHolder;

import java.io.File;

/**
 * Application-wide helpers: the app context, network and screen state, APK install.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static Context getApplicationContext() {
        return ComponentHolder.getAppComponent().mainApplication();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // True only when the active network is connected and is Wi-Fi; a connected mobile network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        // A missing ConnectivityManager is treated like having no active network, so both callers
        // return false instead of throwing.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Whether the screen is on.
     */
    public static boolean isInteractive() {
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen off.
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * Hands the APK to the system installer through the FileProvider.
     */
    public static void installApk(File apkFile, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtils.getUriFromFileProvider(activity, apkFile), "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI that the FileProvider gave out.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
