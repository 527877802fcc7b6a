/*
 * Android Handler that dispatches each message to a list of MessageHandler objects.
 */
package com.pelrorel.app.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class SmartHandler extends Handler {

    private static final String TAG = "SmartHandler";

    private final List<MessageHandler> messageHandlers;

    public SmartHandler(List<MessageHandler> messageHandlers) {
        this.messageHandlers = messageHandlers;
    }

    // Dispatches the message to the first handler that accepts its code.
    @Override
    public void handleMessage(Message msg) {
        // A null or empty list skips dispatch and goes straight to the log line.
        if (messageHandlers != null && !messageHandlers.isEmpty()) {
            // List order decides priority, since only the first accepting handler runs.
            for (MessageHandler messageHandler : messageHandlers) {
                if (messageHandler.canHandle(msg.what)) {
                    messageHandler.handle(msg);
                    return;
                }
            }
        }
        // Reached only when no handler accepts the code. The message is logged at info level and
        // otherwise dropped.
        Log.i(TAG, "Cannot find any handler response the message code:" + msg.what);
    }
}
