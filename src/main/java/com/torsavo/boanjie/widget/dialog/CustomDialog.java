/*
 * Binds the dialog_custom layout to a BaseDialog under the caller's theme and adds no behaviour,
 * so the caller sets every text, visibility and click.
 */
package com.torsavo.boanjie.widget.dialog;

import android.content.Context;

import com.torsavo.boanjie.R;

/**
 * A tip dialog whose views the caller fills: title (dia_title_tv), content (dia_content_tv), an OK
 * button hidden until made visible (dia_ok_btn) and a close area (dia_cancel_rl).
 */
public class CustomDialog extends BaseDialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId, R.layout.dialog_custom);
    }
}
