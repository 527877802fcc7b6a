/*
 * Stand-in for com.githang:status-bar-compat (not served by a registry here): colours the
 * window's status bar.
 */
package com.githang.statusbar;

import android.app.Activity;
import android.view.WindowManager;

public final class StatusBarCompat {

    private StatusBarCompat() {
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
