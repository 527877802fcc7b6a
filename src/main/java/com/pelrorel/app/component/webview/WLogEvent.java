/*
 * Immutable log record that WLog posts on the EventBus, holding a level, a message and an optional
 * cause, plus a one-line text form for printing.
 */
package com.pelrorel.app.component.webview;

/**
 * Log Event
 */
public class WLogEvent {
    private final WLogLevel logLevel;
    private final String message;
    private final Throwable cause;

    /**
     * Defaults to INFO with no cause, while the message-and-cause constructor below defaults to
     * ERROR.
     */
    public WLogEvent(String message) {
        this(WLogLevel.INFO, message, null);
    }

    public WLogEvent(WLogLevel logLevel, String message) {
        this(logLevel, message, null);
    }

    public WLogEvent(String message, Throwable cause) {
        this(WLogLevel.ERROR, message, cause);
    }

    public WLogEvent(WLogLevel level, String message, Throwable cause) {
        this.logLevel = level;
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    public WLogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Uses the enum constant's name, so level WARN with message "disk" gives "[WLog-WARN] - disk";
     * the cause is not included.
     */
    public String format() {
        return String.format("[WLog-%s] - %s", logLevel, message);
    }

    enum WLogLevel {
        TRACE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }
}
