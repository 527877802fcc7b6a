/*
 * Catch-all message handler that accepts every code and toasts the code number briefly on the
 * application context.
 */
package com.pelrorel.app.handler;

import android.os.Message;
import android.widget.Toast;

import com.pelrorel.app.utils.AppUtils;

public class AlwaysEchoMessageHandler implements MessageHandler {
    @Override
    public boolean canHandle(int what) {
        // Because it accepts everything, any handler listed after it in SmartHandler's list is
        // never reached.
        return true;
    }

    @Override
    public void handle(Message message) {
        Toast.makeText(AppUtils.getApplicationContext(), "Got msg " + message.what, Toast.LENGTH_SHORT).show();
    }
}
