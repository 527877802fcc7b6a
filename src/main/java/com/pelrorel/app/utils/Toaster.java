/*
 * Shows toasts from any thread by posting each one to a handler on the main looper, using the
 * context held by ContextContainer.
 */
package com.pelrorel.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelrorel.app.core.ContextContainer;

public class Toaster extends ContextContainer {
    Handler handler = new Handler(Looper.getMainLooper());

    public Toaster(Context context) {
        super(context);
    }

    public static Toaster create(Context context) {
        return new Toaster(context);
    }

    public void showShort(final String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void showLong(final String text) { show(text, Toast.LENGTH_LONG);}

    private void show(final String text, final int length) {
        Runnable makeTextTask = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, length).show();
            }
        };
        // The toast is posted rather than shown directly, so it appears after the caller returns,
        // even when called on the main thread.
        handler.post(makeTextTask);
    }
}
