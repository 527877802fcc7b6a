/*
 * Keeps one static map from each Connect value to an activity class, shared by all callers. bind
 * fills it from the activities in the package's manifest, and jumpTo looks up a class there and
 * starts it. bind must run before jumpTo: until then the map is empty, so jumpTo only logs a
 * warning and opens nothing. Calling bind again re-reads the manifest and replaces the entries
 * with the same keys.
 */
package com.pelrorel.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * Opens activities by a logical name (Connect) instead of by class. bind() reads the
 * ActivityEventConnection annotation of each activity that the manifest declares.
 */
public final class ActivityEvent {

    public static final String TAG = "ActivityEvent";

    public enum Connect {
        H5Activity,
        SettingActivity
    }

    /**
     * Filled only by bind and holds one class per Connect value, so a later annotated activity
     * with the same value replaces an earlier one.
     */
    private static final Map<Connect, Class<?>> CONNECTIONS = new EnumMap<>(Connect.class);

    private ActivityEvent() {
    }

    public static void bind(Context context) {
        try {
            // Without GET_ACTIVITIES the activities array is not filled; even with it, the array
            // is null when the package declares no activity, hence the check below.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo.activities == null) {
                return;
            }
            for (ActivityInfo activityInfo : packageInfo.activities) {
                try {
                    // Uses the class name from the manifest; a class that cannot be loaded is
                    // logged and skipped, so the other activities still bind.
                    Class<?> activityClass = Class.forName(activityInfo.name);
                    ActivityEventConnection connection = activityClass.getAnnotation(ActivityEventConnection.class);
                    if (connection != null) {
                        CONNECTIONS.put(connection.connect(), activityClass);
                    }
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "activity class not found: " + activityInfo.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "bind failed", e);
        }
    }

    public static void jumpTo(Context context, Connect connect) {
        Class<?> activityClass = CONNECTIONS.get(connect);
        if (activityClass == null) {
            Log.w(TAG, "no activity bound to " + connect);
            return;
        }
        Intent intent = new Intent(context, activityClass);
        // A context that is not an Activity, such as the application, has no task to start into,
        // so the intent must open a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
