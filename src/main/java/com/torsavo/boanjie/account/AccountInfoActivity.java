/*
 * Shows the account security screen, fills its certification and bank card rows from the shared
 * App.userInfo, and routes each row tap to the matching certification, bank card or password
 * screen. initView reads App.userInfo, sets each row's text, color and click listener, and
 * onResume runs initView again so the rows reflect any change made on a screen opened from here.
 * Before opening the certification or bank card flow, onClick writes App.currentStep, which the
 * opened screens read. The logout row sends a logout broadcast instead of opening a screen.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.StringUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_info;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    /**
     * Rebuilds the row state from App.userInfo on each call: done rows show the stored data in
     * black, open rows show a blue prompt and accept taps.
     */
    @Override
    protected void initView() {
        setTitleText(R.string.security_settings);
        setLeftIcon(R.mipmap.back_black);
        RelativeLayout rlCertification = findViewById(R.id.rl_certification);
        RelativeLayout rlBankBind = findViewById(R.id.rl_bank_bind);
        RelativeLayout rlRetrieveLoginPwd = findViewById(R.id.rl_retrieve_login_password);
        RelativeLayout rlModifyLoginPwd = findViewById(R.id.rl_modify_login_pwd);
        RelativeLayout rlModifyTradingPwd = findViewById(R.id.rl_trading_pwd);
        RelativeLayout rlLogout = (RelativeLayout) findViewById(R.id.rl_logout);
        rlLogout.setOnClickListener(this);
        TextView tvBankCardNum = findViewById(R.id.tv_bank_card_num);
        TextView tvCertificationStatue = findViewById(R.id.tv_certification_statue);


        // Without App.userInfo, both rows keep their layout text and neither row, nor the trading
        // password row, gets a click listener.
        if (App.userInfo != null) {
            if (App.userInfo.isIsBandCard()) {
                if (!TextUtils.isEmpty(App.userInfo.getBankCardCode())) {
                    tvBankCardNum.setText(App.userInfo.getBankName() + " " + StringUtil.mask(App.userInfo.getBankCardCode(), 4, 3));
                }
                tvBankCardNum.setTextColor(ContextCompat.getColor(this, R.color.black));
                // Clearing the listener matters because initView runs again on resume, so a row
                // that was open on an earlier pass stops responding once it is done.
                rlBankBind.setOnClickListener(null);
            } else {
                tvBankCardNum.setText("去绑定");
                tvBankCardNum.setTextColor(ContextCompat.getColor(this, R.color.blue));
                rlBankBind.setOnClickListener(this);

            }
            // Same pattern as the bank row: a verified user sees the real name passed through
            // StringUtil.mask with 1 and 0, an unverified one gets the "去认证" prompt.
            if (App.userInfo.isIsIdentityVerified()) {
                if (!TextUtils.isEmpty(App.userInfo.getRealName())) {
                    tvCertificationStatue.setText(StringUtil.mask(App.userInfo.getRealName(), 1, 0));
                }
                tvCertificationStatue.setTextColor(ContextCompat.getColor(this, R.color.black));
                rlCertification.setOnClickListener(null);
            } else {
                tvCertificationStatue.setText("去认证");
                tvCertificationStatue.setTextColor(ContextCompat.getColor(this, R.color.blue));
                rlCertification.setOnClickListener(this);
            }
            rlModifyTradingPwd.setOnClickListener(this);
        }

        // Both login password rows respond whether or not App.userInfo is set.
        rlRetrieveLoginPwd.setOnClickListener(this);
        rlModifyLoginPwd.setOnClickListener(this);
    }

    @Override
    protected void initState(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_certification:
                // App.currentStep is set before the next screen starts, so the value is already in
                // place when that screen reads it.
                App.currentStep = 5;
                startActivity(new Intent(AccountInfoActivity.this, CertificationActivity.class));
                break;
            // App.userInfo is non-null here, since this row's listener is only attached in the
            // branch where it was set; an unverified user is sent to certification before a card
            // can be bound.
            case R.id.rl_bank_bind:
                App.currentStep = 6;
                if (App.userInfo.isIsIdentityVerified()) {
                    startActivity(new Intent(AccountInfoActivity.this, BindBankCardActivity.class));
                } else {
                    startActivity(new Intent(AccountInfoActivity.this, CertificationActivity.class));

                }
                break;
            case R.id.rl_retrieve_login_password:
                startActivity(new Intent(AccountInfoActivity.this, ForgetLoginPwdActivity.class));
                break;
            case R.id.rl_modify_login_pwd:
                startActivity(new Intent(AccountInfoActivity.this, ModifyLoginPwdActivity.class));
                break;
            case R.id.rl_trading_pwd:
                // Picks the modify screen when a trading password already exists, else the screen
                // that sets one.
                if (App.userInfo.isIsTradersPwBinded()) {
                    startActivity(new Intent(AccountInfoActivity.this, ModifyTradingPwdActivity.class));
                } else {
                    startActivity(new Intent(AccountInfoActivity.this, TradingPwdActivity.class));
                }
                break;
            case R.id.rl_logout:
                // Any receiver registered for BaseActivity.ACTION_LOGOUT gets the intent with
                // LOGOUT_TYPE 1; nothing else happens on this screen.
                Intent intent = new Intent(BaseActivity.ACTION_LOGOUT);
                intent.putExtra("LOGOUT_TYPE", 1);
                sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the rows, for example after BindBankCardActivity replaces App.userInfo and
        // returns here.
        initView();
    }
}
