/*
 * Handles tel URLs by asking the user to confirm in a dialog, then placing the call. The confirm
 * button checks the CALL_PHONE permission and calls at once when the check passes. Otherwise the
 * permission is requested and permissionsGranted starts the same intent later, which is why the
 * intent is kept in a field between the two.
 */
package com.pelrorel.app.component.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;

import com.pelrorel.app.constants.RequestCodes;
import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.core.webview.WebViewURLHandler;
import com.pelrorel.app.utils.ActivityUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class DialURLHandler implements WebViewURLHandler {
    private final Activity context;
    /**
     * Intent from the latest handle call, read later by the dialog button and permissionsGranted;
     * a newer handle call replaces it.
     */
    private Intent mIntent;

    public DialURLHandler(Activity context) {
        this.context = context;
    }

    @Override
    public boolean canHandle(String url) {
        // A case-sensitive prefix test, so a URL starting with TEL is not claimed here.
        return url != null && url.startsWith("tel");
    }

    @Override
    public boolean handle(WebViewComponent webView, String url) {
        // The text after the last colon is shown in the dialog, so tel:12345 shows 12345.
        String phoneNumber = url.substring((url.lastIndexOf(":") + 1));
        // 创建拨号意图
        mIntent = createIntent(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 设置中间对话框左下角按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        // 设置中间对话框右下角按钮
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request code must match @AfterPermissionGranted on permissionsGranted.
                if (ActivityUtils.checkAndRequestPermissionV2(context,
                        "申请拨打电话权限", RequestCodes.PERMISSION_REQUEST_CALL_PHONE, Manifest.permission.CALL_PHONE)) {
                    context.startActivity(mIntent);
                }
            }
        });
        // 添加标题
        TextView title = new TextView(context);
        title.setText("拨打电话");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);

        // 添加Msg
        TextView msg = new TextView(context);
        msg.setText(phoneNumber);
        msg.setPadding(10, 30, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(18);
        builder.setCustomTitle(title);
        builder.setView(msg);
        // 是否可以取消
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // The dialog buttons exist only once the dialog is shown, so the colouring below must come
        // after show.
        dialog.show();

        // 设置文字颜色
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(Color.rgb(63, 162, 247));
        }
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(Color.rgb(63, 162, 247));
        }

        // Always reports the URL as handled, whether or not the call goes ahead.
        return true;
    }

    private Intent createIntent(String url) {
        // ACTION_CALL dials at once without the dialer screen, which is why CALL_PHONE is
        // required.
        return new Intent(Intent.ACTION_CALL).setData(Uri.parse(url));
    }

    /**
     * Runs after the call permission request is granted and starts the intent stored by the most
     * recent handle call.
     */
    @AfterPermissionGranted(RequestCodes.PERMISSION_REQUEST_CALL_PHONE)
    public void permissionsGranted() {
        context.startActivity(mIntent);
    }
}
