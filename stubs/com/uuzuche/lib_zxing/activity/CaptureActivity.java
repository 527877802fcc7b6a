/*
 * Stand-in for the lib_zxing camera capture screen. The camera is a device that cannot be had
 * here: this screen only shows a square viewfinder placeholder. Whoever plays the camera hands
 * the caller its result (CodeUtils.RESULT_TYPE / RESULT_STRING); leaving the screen cancels.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        TextView viewfinder = new TextView(this);
        viewfinder.setText("将二维码放入框内");
        viewfinder.setTextColor(Color.WHITE);
        viewfinder.setGravity(Gravity.CENTER);
        viewfinder.setBackgroundColor(Color.DKGRAY);
        int side = Math.max(1, Math.min(ZXingLibrary.screenWidth, ZXingLibrary.screenHeight) * 2 / 3);
        root.addView(viewfinder, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
        setContentView(root);
        setResult(RESULT_CANCELED);
    }
}
