/*
 * Contract for one message type: canHandle tests a message's what code, and handle processes an
 * accepted message.
 */
package com.pelrorel.app.handler;

import android.os.Message;

public interface MessageHandler {
    boolean canHandle(int what);

    void handle(Message msg);
}
