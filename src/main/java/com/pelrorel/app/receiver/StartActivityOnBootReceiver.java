/*
 * On any broadcast it receives, shows a short toast naming the broadcast's action, then starts
 * StartActivity.
 */
package com.pelrorel.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelrorel.app.activity.StartActivity;

/**
 * @Description 在手机启动完成时，打开某个Activity
 */

@Deprecated
public class StartActivityOnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // 接收到广播后显示Toast
        Toast.makeText(
                context,
                "Receive the event:" + intent.getAction(),
                Toast.LENGTH_SHORT).show();

        // 创建一个意图
        Intent startActivity = new Intent(context, StartActivity.class);
        // A receiver's context is not an activity, so starting an activity from it needs the
        // new-task flag.
        startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startActivity);
    }

}
