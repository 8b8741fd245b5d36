/*
 * Binds the dialog_calculator layout to a BaseDialog under the theme the caller passes and adds no
 * behaviour of its own, so the caller handles all input and results.
 */
package com.torsavo.boanjie.widget.dialog;

import android.content.Context;

import com.torsavo.boanjie.R;

/**
 * The return calculator of a project: amount input (money_et), term (bid_time_tv), rate
 * (profit_tv), expected return (will_get_tv) and a close icon (cancel_iv); the caller fills and
 * wires them.
 */
public class CalculatorDialog extends BaseDialog {

    public CalculatorDialog(Context context, int themeResId) {
        super(context, themeResId, R.layout.dialog_calculator);
    }
}
