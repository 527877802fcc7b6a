package com.pelrorel.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrorel.app.service.CheckUpdateService;

/**
 * The update service's one-minute alarm: starting the service again runs the next check and
 * sets the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, CheckUpdateService.class));
    }
}
