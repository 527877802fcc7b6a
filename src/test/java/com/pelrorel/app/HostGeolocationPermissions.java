/*
 * Keeps the location answers in one static map, shared by ENGINE_CALLBACK and every shadowed
 * GeolocationPermissions call. Tests fill the map through the callback, and the app reads and
 * clears it through the shadowed methods. Every shadowed query calls its ValueCallback at once, on
 * the caller's thread, so the app has the answer before the call returns. The resetter empties the
 * map between tests.
 */
package com.pelrorel.app;

import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the WebView engine's location permission store, which Robolectric lacks: the engine
 * keeps an origin's answer when the page's prompt callback is invoked with retain = true.
 */
@Implements(GeolocationPermissions.class)
public class HostGeolocationPermissions {
    /**
     * Keyed by origin and holding the last retained answer; a second invoke for the same origin
     * replaces the first.
     */
    private static final Map<String, Boolean> STORE = new ConcurrentHashMap<>();
    /**
     * Created on the first getInstance and returned on each later call.
     */
    private static GeolocationPermissions instance;

    /**
     * What the engine's prompt callback does with the answer.
     */
    public static final GeolocationPermissions.Callback ENGINE_CALLBACK = new GeolocationPermissions.Callback() {
        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            // With retain false the answer covers only the current prompt, so nothing is stored.
            if (retain) {
                STORE.put(origin, allow);
            }
        }
    };

    @Implementation
    protected static GeolocationPermissions getInstance() {
        if (instance == null) {
            instance = ReflectionHelpers.callConstructor(GeolocationPermissions.class);
        }
        return instance;
    }

    @Implementation
    protected void getOrigins(ValueCallback<Set<String>> callback) {
        // Hands over a copy of the keys, so later clear or invoke calls do not change a set the
        // app already holds.
        callback.onReceiveValue(new HashSet<>(STORE.keySet()));
    }

    @Implementation
    protected void getAllowed(String origin, ValueCallback<Boolean> callback) {
        // An origin that was never stored gives null, not false.
        callback.onReceiveValue(STORE.get(origin));
    }

    @Implementation
    protected void clear(String origin) {
        STORE.remove(origin);
    }

    @Implementation
    protected void clearAll() {
        STORE.clear();
    }

    /**
     * Robolectric calls this between tests, so answers stored by one test are not seen by the
     * next.
     */
    @Resetter
    public static void reset() {
        STORE.clear();
    }
}
