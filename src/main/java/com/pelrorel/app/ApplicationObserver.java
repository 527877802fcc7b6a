package com.pelrorel.app;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.util.Log;

/**
 * Follows the whole process and logs when the app comes to the foreground or leaves it.
 */
public class ApplicationObserver implements LifecycleObserver {

    public static final String TAG = "ApplicationObserver";

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        Log.i(TAG, "app in foreground");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        Log.i(TAG, "app in background");
    }
}
