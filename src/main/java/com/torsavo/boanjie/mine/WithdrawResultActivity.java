/*
 * Shows the outcome of a recharge or a withdrawal from three intent extras: TYPE picks the word
 * used in the title and state line, IS_SUCCESS picks the icon and the success or failure wording,
 * and RESULT fills the detail text; the button only closes the screen.
 */
package com.torsavo.boanjie.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;

/**
 * Result of a recharge (TYPE 1) or a withdrawal (TYPE 2): success or failure, the RESULT text and
 * a button that closes the screen.
 */
public class WithdrawResultActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_result;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initView() {
        setLeftIcon(R.mipmap.back_black);

        // Missing extras fall back to a recharge (TYPE 1) that failed (IS_SUCCESS false); any TYPE
        // other than 2 counts as a recharge.
        int type = getIntent().getIntExtra("TYPE", 1);
        String result = getIntent().getStringExtra("RESULT");
        boolean isSuccess = getIntent().getBooleanExtra("IS_SUCCESS", false);

        String action = type == 2 ? "提现" : "充值";
        setTitleText(action + "结果");

        ImageView icon = (ImageView) findViewById(R.id.iv_withdraw_result);
        TextView state = (TextView) findViewById(R.id.tv_withdraw_result_state);
        TextView resultText = (TextView) findViewById(R.id.tv_withdraw_result_text);
        if (isSuccess) {
            icon.setImageResource(R.drawable.shape_withdraw_result_success);
            state.setText(action + "成功");
        } else {
            icon.setImageResource(R.drawable.shape_withdraw_result_failure);
            state.setText(action + "失败");
        }
        // A missing RESULT leaves the layout's own text in place.
        if (result != null) {
            resultText.setText(result);
        }

        Button done = (Button) findViewById(R.id.bt_withdraw_result_done);
        done.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
