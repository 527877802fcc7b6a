/*
 * Message handler that responds to the enter-home code by navigating home through ActivityUtils,
 * without reading any message data.
 */
package com.pelrorel.app.handler;

import android.os.Message;

import com.pelrorel.app.constants.MessageCodes;
import com.pelrorel.app.utils.ActivityUtils;

public class EnterHomeMessageHandler implements MessageHandler {

    @Override
    public boolean canHandle(int what) {
        return MessageCodes.ENTER_HOME == what;
    }

    @Override
    public void handle(Message message) {
        // Handles ENTER_HOME. The -1 is passed unchanged to ActivityUtils.enterHome.
        ActivityUtils.enterHome(-1);
    }
}
