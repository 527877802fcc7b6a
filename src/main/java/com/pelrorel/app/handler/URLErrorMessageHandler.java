package com.pelrorel.app.handler;

import android.os.Message;
import android.widget.Toast;

import com.pelrorel.app.constants.MessageCodes;
import com.pelrorel.app.utils.AppUtils;

public class URLErrorMessageHandler implements MessageHandler {

    @Override
    public boolean canHandle(int what) {
        return MessageCodes.URL_ERROR == what;
    }

    @Override
    public void handle(Message message) {
        // Handles URL_ERROR. The toast text is fixed and any message data is ignored.
        Toast.makeText(AppUtils.getApplicationContext(), "url异常", Toast.LENGTH_SHORT).show();
    }
}
