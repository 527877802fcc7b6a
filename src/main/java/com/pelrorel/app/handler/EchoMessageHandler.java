/*
 * Message handler for the echo code that uses the top activity, not the application context, as
 * toast context and shows the text for the long duration.
 */
package com.pelrorel.app.handler;

import android.app.Activity;
import android.os.Message;
import android.widget.Toast;

import com.pelrorel.app.MainApplication;
import com.pelrorel.app.constants.MessageCodes;

public class EchoMessageHandler implements MessageHandler {

    @Override
    public boolean canHandle(int what) {
        return MessageCodes.ECHO == what;
    }

    @Override
    public void handle(Message message) {
        Activity activity = MainApplication.getTopActivity();
        // Handles ECHO and shows the bundle's "message" string over the current top activity.
        String msg = message.getData().getString("message");
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
}
