/*
 * Static logging facade: each method wraps its message and level in a WLogEvent and posts it on
 * the default EventBus, where any subscriber to WLogEvent receives it.
 */
package com.pelrorel.app.component.webview;

import org.greenrobot.eventbus.EventBus;

public final class WLog {
    public static void trace(String tag, String message) {
        postEvent(new WLogEvent(WLogEvent.WLogLevel.TRACE, message));
    }

    public static void debug(String tag, String message) {
        postEvent(new WLogEvent(WLogEvent.WLogLevel.DEBUG, message));
    }

    public static void info(String tag, String message) {
        postEvent(new WLogEvent(WLogEvent.WLogLevel.INFO, message));
    }

    public static void warn(String tag, String message) {
        postEvent(new WLogEvent(WLogEvent.WLogLevel.WARN, message));
    }

    /**
     * Only this level carries a Throwable; the other levels build events whose cause is null.
     */
    public static void error(String tag, String message, Throwable t) {
        WLogEvent event = new WLogEvent(WLogEvent.WLogLevel.ERROR, message, t);
        postEvent(event);
    }

    private static void postEvent(WLogEvent event) {
        EventBus.getDefault().post(event);
    }
}
