/*
 * Subclasses pass a theme and a layout. onStart sizes the window each time the dialog starts, and
 * showDialog and dismissDialog wrap show and dismiss so that repeated calls do nothing.
 */
package com.torsavo.boanjie.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog whose content layout is set at construction, so its views can be found before it is
 * shown. It takes 80% of the screen width.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        setContentView(layoutId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            // Set in onStart, once the window exists: on a screen 1080 px wide the dialog is 864
            // px wide and as tall as its content.
            window.setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Shows the dialog unless it is showing or its activity is finishing. */
    public void showDialog() {
        Activity owner = getOwnerActivity();
        // With no owner activity the finishing check is skipped.
        if (owner != null && owner.isFinishing()) {
            return;
        }
        if (!isShowing()) {
            show();
        }
    }

    /** Closes the dialog if it is showing. */
    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
