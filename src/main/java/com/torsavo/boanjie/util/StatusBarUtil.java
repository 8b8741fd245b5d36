/*
 * Applies one colour to the window's status bar and to an optional view drawn under it.
 */
package com.torsavo.boanjie.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar.
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Sets the status bar to {@code color} (0 makes it transparent) on API 21 and up; does
     * nothing below. A non-null {@code barView} (a view drawn under the status bar) gets the same
     * colour.
     */
    public static void setColor(Activity activity, View barView, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar would keep the new colour from showing, so that flag is cleared
        // first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window draws the status bar background only with this flag set, and
        // setStatusBarColor depends on it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (barView != null) {
            barView.setBackgroundColor(color);
        }
    }
}
