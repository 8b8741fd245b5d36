/*
 * Runs a withdrawal end to end. initView shows the cached bank name and asks the server for the
 * bound card, onResume shows the balance from App.userInfo, and a tap on the button validates the
 * amount and opens the password keyboard. Its callback sends the amount and password; a 00 answer
 * reloads the user info, and showResult then opens the result screen and closes this one.
 * withdrawAmount carries the sent amount from withdraw to showResult.
 */
package com.torsavo.boanjie.mine;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.BankInfo;
import com.torsavo.boanjie.model.BaseBean;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.PhoneMasker;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.widget.keyboard.PasswordKeyboard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现: the bound card and the available balance, an amount, then the trading password on the
 * password keyboard. A successful withdrawal refreshes the user info and opens the result screen.
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener, PasswordKeyboard.OnPasswordListener {
    private TextView bankNameView;
    private TextView cardNumberView;
    private TextView balanceView;
    private EditText amountInput;

    /**
     * The amount that was sent with the last withdrawal request, shown on the result screen.
     */
    private String withdrawAmount = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initView() {
        setLeftIcon(R.mipmap.back_black);
        setTitleText("提现");

        bankNameView = (TextView) findViewById(R.id.tv_withdraw_bank_name);
        cardNumberView = (TextView) findViewById(R.id.tv_withdraw_card_num);
        balanceView = (TextView) findViewById(R.id.tv_withdraw_balance);
        amountInput = (EditText) findViewById(R.id.et_withdraw_amount);
        Button withdrawButton = (Button) findViewById(R.id.bt_withdraw_sure);
        withdrawButton.setOnClickListener(this);

        // Shows the bank name cached from an earlier visit at once, before loadBankCard's answer
        // can replace it.
        if (App.userInfo != null && !TextUtils.isEmpty(App.userInfo.getBankName())) {
            bankNameView.setText(App.userInfo.getBankName());
        }
        loadBankCard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance reflects App.userInfo after a
        // refresh; balanceView already exists because onCreate's initView runs first.
        showBalance();
    }

    private void showBalance() {
        if (App.userInfo != null) {
            balanceView.setText(AmountFormatter.format(App.userInfo.getBalanceMoney(), 2) + "元");
        }
    }

    /**
     * Shows the first bound card, as the recharge screen does.
     */
    private void loadBankCard() {
        HttpClient.post(this, "{}", "https://m.lender.example/rs/fundAccount/queryBankCard", new ResponseCallback() {
            @Override
            public void onFailure(Exception error) {

            }

            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    BankInfo bankInfo = new Gson().fromJson(response, BankInfo.class);
                    // Only the first card is used, and only when the answer is a success with at
                    // least one non-null card.
                    if (bankInfo != null && bankInfo.isSuccess() && bankInfo.getBankCardEOs() != null
                            && bankInfo.getBankCardEOs().size() >= 1 && bankInfo.getBankCardEOs().get(0) != null) {
                        String bankName = bankInfo.getBankCardEOs().get(0).getBankName();
                        String cardCode = bankInfo.getBankCardEOs().get(0).getCardCode();
                        if (!TextUtils.isEmpty(bankName)) {
                            bankNameView.setText(bankName);
                            if (App.userInfo != null) {
                                // Stored on the shared user info so the next opening of this
                                // screen shows it straight away.
                                App.userInfo.setBankName(bankName);
                            }
                        }
                        if (!TextUtils.isEmpty(cardCode)) {
                            cardNumberView.setText(PhoneMasker.mask(cardCode, 6, 9));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard opens only for an amount that passes checkAmount; otherwise a toast
        // explains why.
        if (checkAmount()) {
            showKeyboard();
        }
    }

    /**
     * The amount must be a positive number no greater than the available balance.
     */
    private boolean checkAmount() {
        String amount = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            ToastUtil.show("请输入提现金额");
            return false;
        }
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            ToastUtil.show("请输入正确的提现金额");
            return false;
        }
        if (value <= 0) {
            ToastUtil.show("请输入正确的提现金额");
            return false;
        }
        // With no user info this check fails too. With a balance of 100, "100" passes, while
        // "100.01", "0" and "-5" are refused.
        if (App.userInfo == null || value > App.userInfo.getBalanceMoney()) {
            ToastUtil.show("提现金额不能大于可用余额");
            return false;
        }
        return true;
    }

    // 显示密码键盘
    private void showKeyboard() {
        PasswordKeyboard passwordKeyboard = new PasswordKeyboard(this, this);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The offset is the part of the decor view that lies below the visible frame, such as a
        // navigation bar: with a decor height of 1920 and a visible bottom of 1794, the keyboard
        // is raised by 126 pixels so it sits above that strip.
        int screenHeight = getWindow().getDecorView().getHeight();
        passwordKeyboard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, screenHeight - rect.bottom);
    }

    @Override
    public void onPasswordComplete(String password, boolean isPwd) {
        // Only a completed password with isPwd true sends the request; otherwise nothing happens.
        if (isPwd) {
            withdraw(password);
        }
    }

    private void withdraw(String password) {
        // The amount is read again at send time and kept so the result screen shows what was
        // actually sent.
        withdrawAmount = amountInput.getText().toString().trim();
        JSONObject object = new JSONObject();
        try {
            object.put("amount", withdrawAmount);
            object.put("tradersPw", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading("提现中...");
        HttpClient.post(this, object.toString(), "https://m.lender.example/rs/fundAccount/withdraw", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // A network failure only closes the dialog; the user stays on the form and can try
                // again.
                hideLoading();
            }

            @Override
            public void onSuccess(String response) {
                hideLoading();
                if (!TextUtils.isEmpty(response)) {
                    BaseBean bean = new Gson().fromJson(response, BaseBean.class);
                    if (bean != null) {
                        // Success needs both isSuccess and a 00 status code; a refusal with a
                        // status shows the server's message and keeps the form open.
                        if (bean.isSuccess() && bean.getResponseStatus() != null
                                && "00".equals(bean.getResponseStatus().getCode())) {
                            refreshUserInfo();
                        } else if (bean.getResponseStatus() != null) {
                            ToastUtil.show(bean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads the user info so the lowered balance shows everywhere, then opens the result screen
     * whatever the refresh answered.
     */
    private void refreshUserInfo() {
        showLoading("数据刷新中...");
        HttpClient.post(this, "{}", "https://m.lender.example/rs/userAccount/queryCurrentUserInfo", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideLoading();
                showResult();
            }

            @Override
            public void onSuccess(String response) {
                hideLoading();
                if (!TextUtils.isEmpty(response)) {
                    UserBean userBean = new Gson().fromJson(response, UserBean.class);
                    if (userBean != null && userBean.isSuccess() && userBean.getResponseStatus() != null
                            && "00".equals(userBean.getResponseStatus().getCode()) && userBean.getUserInfo() != null) {
                        // Replaces the shared user info only on a full success, so the balance
                        // other screens read is lowered; otherwise the old info stays.
                        App.userInfo = userBean.getUserInfo();
                    }
                }
                showResult();
            }
        });
    }

    private void showResult() {
        String amount;
        try {
            // Shows the sent amount through AmountFormatter, or the text as typed if it cannot be
            // parsed.
            amount = AmountFormatter.format(Double.parseDouble(withdrawAmount), 2);
        } catch (NumberFormatException e) {
            amount = withdrawAmount;
        }
        Intent intent = new Intent(this, WithdrawResultActivity.class);
        // TYPE 2 makes WithdrawResultActivity title itself as a withdrawal, and IS_SUCCESS true
        // picks its success icon and wording.
        intent.putExtra("TYPE", 2);
        intent.putExtra("RESULT", "您成功提现" + amount + "元, 您可以在资金明细中查看");
        intent.putExtra("IS_SUCCESS", true);
        startActivity(intent);
        // Finishing here means backing out of the result screen returns past this form.
        finish();
    }
}
