/*
 * Stand-in for the ZLoading library's dialog (not served by a registry here): a plain dialog
 * with a spinner and the hint text; the animation type and duration are kept but not drawn.
 */
package com.zyao89.view.zloading;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Setters store each setting and return this for chaining; show() builds a new Dialog from the
 * current settings on every call and keeps only the latest, so dismiss() closes just that one and
 * does nothing before the first show().
 */
public class ZLoadingDialog {
    private final Activity activity;
    private Dialog dialog;
    private Z_TYPE type;
    private double durationTime;
    private int loadingColor;
    private String hintText;
    private float hintTextSize = 14f;
    private int hintTextColor;
    private boolean canceledOnTouchOutside = true;
    private int backgroundColor;

    public ZLoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        this.type = type;
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        this.loadingColor = color;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        this.hintText = text;
        return this;
    }

    public ZLoadingDialog setHintTextSize(float size) {
        this.hintTextSize = size;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        this.hintTextColor = color;
        return this;
    }

    public ZLoadingDialog setDurationTime(double durationTime) {
        this.durationTime = durationTime;
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public Dialog show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.getIndeterminateDrawable().setTint(loadingColor);
        layout.addView(progressBar);
        TextView hint = new TextView(activity);
        hint.setText(hintText);
        hint.setTextColor(hintTextColor);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, hintTextSize);
        layout.addView(hint);
        dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
