package com.pelrorel.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrorel.app.service.CheckUpdateService;

/**
 * While the screen is off the update alarm is not set again; when the screen comes on the
 * update service is started, so the checks resume.
 */
public class AEScreenOnOffReceiver extends BroadcastReceiver {
    public static final String TAG = "AEScreenOnOffReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: " + intent.getAction());
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            context.startService(new Intent(context, CheckUpdateService.class));
        }
    }
}
