/*
 * Message handler for the error code that shows a modal alert dialog on the current top activity.
 * The title and content come from the message bundle, the single button only dismisses the dialog,
 * and the button text is recolored after the dialog is shown.
 */
package com.pelrorel.app.handler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;

import com.pelrorel.app.MainApplication;
import com.pelrorel.app.constants.MessageCodes;

public class ErrorMessageHandler implements MessageHandler {
    @Override
    public boolean canHandle(int what) {
        return MessageCodes.ERROR == what;
    }

    @Override
    public void handle(Message message) {
        // Built on the top activity because an AlertDialog needs an activity window, not the
        // application context.
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(MainApplication.getTopActivity());
        // Handles ERROR. String.valueOf turns a missing title or content into the text "null"
        // instead of throwing.
        confirmDialog.setTitle(String.valueOf(message.getData().get("title")));
        confirmDialog.setMessage(String.valueOf(message.getData().get("content")));
        confirmDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // With cancel disabled, back presses and outside taps do not close the dialog; only the
        // button does.
        confirmDialog.setCancelable(false);
        AlertDialog dialog = confirmDialog.create();
        // The dialog is shown before its buttons are looked up and recolored, and each lookup is
        // null-checked before the color is set.
        dialog.show();
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(63, 162, 247));
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(63, 162, 247));
    }
}
