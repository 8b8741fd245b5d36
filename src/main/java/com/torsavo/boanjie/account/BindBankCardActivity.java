/*
 * Collects a real name, a chosen bank, a card number and a reserved phone number, asks the server
 * to send a confirmation code, then submits that code to finish binding the card. The bank comes
 * back from ChooseBankActivity through onActivityResult, and four text watchers keep boolean flags
 * that enable the bind button only when all four fields hold text. The code request starts a
 * 60-second countdown that locks the resend link. A successful bind triggers refreshUserInfo,
 * which replaces App.userInfo and then uses App.currentStep and the trading password state to
 * decide the next screen.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.mine.WithdrawActivity;
import com.torsavo.boanjie.model.BankCardBean;
import com.torsavo.boanjie.model.SendConfirmCodeBean;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.DeleteEditText;
import com.torsavo.boanjie.widget.dialog.DialogListener;
import com.torsavo.boanjie.widget.dialog.MessageDialog;
import com.torsavo.boanjie.widget.dialog.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult for the bank chooser and matched in
     * onActivityResult.
     */
    public static int chooseBankRequestCode = 200;
    private TextView tvBindBankName;
    private DeleteEditText etBindBankCardNum;
    private DeleteEditText etTelNum;
    private DeleteEditText etTextBoxName;

    private TextView tvGetCode;

    private EditText etConfirmCode;
    private Button btBind;
    private View vName, vBank, vPhone, vCode;

    /**
     * hasNameInput is set in initView when the name is prefilled, because the watcher is attached
     * after the prefill and never reports it. The flags become true only once their field holds
     * non-blank text.
     */
    private boolean hasNameInput, hasPhoneInput, hasCardInput, hasCodeInput;

    private CountDownTimer countDownTimer;
    /**
     * Filled only from the chooser's result; both stay empty until a bank is picked, and
     * requestConfirmCode sends them as they are.
     */
    private String bankName = "";
    private String bankCode = "";
    CustomDialog customDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_bank_card;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initView() {
        setTitleText(R.string.bind_bank_card);
        setLeftIcon(R.mipmap.closed);

        etTextBoxName = findViewById(R.id.et_bind_name);
        if (App.userInfo != null) {
            if (!TextUtils.isEmpty(App.userInfo.getRealName())) {
                etTextBoxName.setText(App.userInfo.getRealName());
                hasNameInput = true;
            }
        }
        tvBindBankName = findViewById(R.id.tv_bind_bank_name);
        tvBindBankName.setText(R.string.please_choose_bank);
        etBindBankCardNum = findViewById(R.id.et_bank_card_num);
        etTelNum = findViewById(R.id.et_tel_num);
        etConfirmCode = findViewById(R.id.et_comfirm_code);
        tvGetCode = findViewById(R.id.tv_get_comfirm_code);
        tvGetCode.setOnClickListener(this);
        RelativeLayout rlChooseBank = findViewById(R.id.rl_choose_bank);
        rlChooseBank.setOnClickListener(this);

        vName = findViewById(R.id.v_name_line);
        vBank = findViewById(R.id.v_bank_line);
        vPhone = findViewById(R.id.v_phone_line);
        vCode = findViewById(R.id.v_verify_line);
        btBind = (Button) findViewById(R.id.bt_bind);
        // The bind button starts gray and unclickable; only updateBindButton turns it on.
        btBind.setBackgroundResource(R.drawable.shape_gray_corner21);
        btBind.setOnClickListener(this);
        btBind.setClickable(false);

        etTextBoxName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace alone does not count as input, so a name of "  " keeps the button
                // disabled.
                hasNameInput = s.toString().trim().length() > 0;
                updateBindButton();
            }
        });

        etBindBankCardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasCardInput = s.toString().trim().length() > 0;
                updateBindButton();
            }
        });

        etTelNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Insert a space while typing to group the phone number as 3-4-4
                if (count == 1) {
                    int length = s.toString().length();
                    if (length == 3 || length == 8) {
                        etTelNum.setText(s + " ");
                        // setText puts the cursor back at the start, so it is moved to the end for
                        // typing to continue after the new space.
                        etTelNum.setSelection(etTelNum.getText().toString().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trailing space alone, as in "138 " after deleting digits, trims to "138" and
                // still counts as input.
                hasPhoneInput = s.toString().trim().length() > 0;
                updateBindButton();
            }
        });

        etConfirmCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasCodeInput = s.toString().trim().length() > 0;
                updateBindButton();
            }
        });

        // Counts down 60 seconds in 1-second ticks, showing whole seconds left (45300 ms shows
        // "(45秒)"), and keeps the resend link unclickable until onFinish re-enables it and
        // restores its blue color.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText("(" + millisUntilFinished / 1000 + "秒)");
                tvGetCode.setClickable(false);
            }

            @Override
            public void onFinish() {
                tvGetCode.setText("重新获取");
                tvGetCode.setClickable(true);
                tvGetCode.setTextColor(Color.parseColor("#0A7FB6"));
            }
        };

        // Each field highlights its own underline in the theme color while focused and returns it
        // to the line color when focus leaves.
        etTextBoxName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    vName.setBackgroundResource(R.color.colorTheme);
                } else {
                    vName.setBackgroundResource(R.color.line_color);
                }
            }
        });

        etBindBankCardNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    vBank.setBackgroundResource(R.color.colorTheme);
                } else {
                    vBank.setBackgroundResource(R.color.line_color);
                }
            }
        });

        etTelNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    vPhone.setBackgroundResource(R.color.colorTheme);
                } else {
                    vPhone.setBackgroundResource(R.color.line_color);
                }
            }
        });

        etConfirmCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    vCode.setBackgroundResource(R.color.colorTheme);
                } else {
                    vCode.setBackgroundResource(R.color.line_color);
                }
            }
        });

    }

    @Override
    protected void initState(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to tvGetCode after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_comfirm_code:
                onGetCodeClicked();
                break;
            case R.id.bt_bind:
                bindBankCard();
                break;
            case R.id.rl_choose_bank:
                chooseBank();
                break;
            default:
                break;
        }
    }

    /**
     * Needs name, phone and card flags plus a chosen bank name. The countdown starts and the link
     * turns gray right away, before the server answers; a failed request resets them in
     * requestConfirmCode.
     */
    private void onGetCodeClicked() {
        if (hasNameInput && hasPhoneInput && hasCardInput && !TextUtils.isEmpty(bankName)) {
            requestConfirmCode();
            countDownTimer.start();
            tvGetCode.setTextColor(ContextCompat.getColor(this, R.color.gray));
        } else {
            // Only the first missing item is reported, checked in field order. If all four checks
            // pass but a flag is still false, no toast is shown.
            if (TextUtils.isEmpty(etTextBoxName.getText().toString().trim())) {
                ToastUtil.show("请填写姓名");
            } else if (TextUtils.isEmpty(bankCode)) {
                ToastUtil.show("请选择银行");
            } else if (TextUtils.isEmpty(etBindBankCardNum.getText().toString().trim())) {
                ToastUtil.show("请填写银行卡号");
            } else if (TextUtils.isEmpty(etTelNum.getText().toString().trim())) {
                ToastUtil.show("请填写银行预留的手机号");
            }
        }
    }

    /**
     * Second step of binding: sends only the typed code and the phone, after the server got the
     * full card details in requestConfirmCode.
     */
    private void bindBankCard() {
        String code = etConfirmCode.getText().toString().trim();
        // Strips the grouping spaces, so "138 1234 5678" is sent as "13812345678".
        String bindPhone = etTelNum.getText().toString().trim().replaceAll(" ", "");
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请填写验证码");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("verifyCode", code);
            object.put("bindPhone", bindPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading indicator is hidden in both callbacks; an empty response or a null parse
        // result ends with it hidden and no message shown.
        showLoading(R.string.progress_in_bankcard_bind);
        HttpClient.post(this, object.toString(), "https://m.lender.example/rs/fundAccount/addBankCardVerify", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideLoading();
                ToastUtil.show(R.string.bind_failed);
            }

            @Override
            public void onSuccess(String response) {
                hideLoading();
                if (!TextUtils.isEmpty(response)) {
                    BankCardBean bankCardBean = new Gson().fromJson(response, BankCardBean.class);
                    if (bankCardBean != null) {
                        // Success needs both the success flag and response code "00"; any other
                        // reply shows the server message in the failure dialog.
                        if (bankCardBean.isSuccess() && bankCardBean.getResponseStatus().getCode().equals("00")) {
                            refreshUserInfo();
                        } else {
                            showBindResultDialog(2, bankCardBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Type 1 shows the fixed success title and tip, any other type the failure title with the
     * given message.
     */
    private void showBindResultDialog(final int type, String message) {
        String title = type == 1 ? getString(R.string.bind_ok) : getString(R.string.bind_failed);
        String contentMessage = type == 1 ? getString(R.string.bind_card_success_tip) : message;

        new MessageDialog.BottomDialogBuilder(this)
                .setCancelable(true)
                .setTitle(title)
                .setTitleSize(18)
                .setTextColor(R.color.black)
                .setContent(contentMessage)
                .setTextColor(R.color.black)
                .setCanceledOnTouchOutside(true)
                .setSingleButtonText(getString(R.string.ok))
                .setSingleButtonColor(R.color.blue)
                .setButtonTextSize(18)
                .setSingleButtonListener(new DialogListener.DialogClickListener<MessageDialog>() {
                    @Override
                    public void onClick(MessageDialog dialog, View view) {
                        // For a failure dialog the button only dismisses it and the user stays on
                        // this screen to retry.
                        if (type == 1) {
                            if (App.userInfo.isIsTradersPwBinded()) {
                                startActivity(new Intent(BindBankCardActivity.this, TradingPwdActivity.class));
                            }
                            finish();
                        }
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    private void chooseBank() {
        startActivityForResult(new Intent(this, ChooseBankActivity.class), chooseBankRequestCode);
    }

    /**
     * Called after every edit in any of the four fields; both clickability and background follow
     * the same all-four condition.
     */
    private void updateBindButton() {
        if (hasNameInput && hasPhoneInput && hasCardInput && hasCodeInput) {
            btBind.setClickable(true);
            btBind.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
        } else {
            btBind.setClickable(false);
            btBind.setBackgroundResource(R.drawable.shape_gray_corner21);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply from the chooser changes the bank; an empty bankName resets the
        // label to the prompt in light gray.
        if (requestCode == chooseBankRequestCode && resultCode == RESULT_OK) {
            bankName = data.getStringExtra("bankName");
            bankCode = data.getStringExtra("bankCode");
            if (!TextUtils.isEmpty(bankName)) {
                tvBindBankName.setText(bankName);
                tvBindBankName.setTextColor(Color.parseColor("#333333"));
            } else {
                tvBindBankName.setText(R.string.please_choose_bank);
                tvBindBankName.setTextColor(Color.parseColor("#DEDEDE"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends all card details so the server can send a code to the reserved phone; phone spaces are
     * stripped the same way as in bindBankCard.
     */
    private void requestConfirmCode() {
        String realName = etTextBoxName.getText().toString().trim();
        String cardCode = etBindBankCardNum.getText().toString().trim();
        String bindPhone = etTelNum.getText().toString().trim().replaceAll(" ", "");
        JSONObject object = new JSONObject();
        try {
            object.put("realName", realName);
            object.put("bankCode", bankCode);
            object.put("bankName", bankName);
            object.put("cardCode", cardCode);
            object.put("bindPhone", bindPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(this, object.toString(), "https://m.lender.example/rs/fundAccount/addBankCard", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                ToastUtil.show("验证码发送失败");
                // Calling onFinish right after cancel puts the link back to "重新获取", clickable and
                // blue at once, instead of waiting out the 60 seconds.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    SendConfirmCodeBean sendConfirmCodeBean = new Gson().fromJson(response, SendConfirmCodeBean.class);
                    if (sendConfirmCodeBean != null) {
                        if (sendConfirmCodeBean.isSuccess() && sendConfirmCodeBean.getResponseStatus().getCode().equals("00")) {
                            // A failure reply shows the server message.
                            ToastUtil.show(R.string.send_confirm_code_tip);
                        } else {
                            ToastUtil.show(sendConfirmCodeBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }


    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Runs only after the server accepted the bind, so App.userInfo is replaced with fresh
        // data and AccountInfoActivity shows the new state when it resumes.
        showLoading("数据刷新中...");
        HttpClient.post(this, "{}", "https://m.lender.example/rs/userAccount/queryCurrentUserInfo", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideLoading();
                ToastUtil.show("用户信息更新失败");
            }

            @Override
            public void onSuccess(String response) {
                hideLoading();
                if (!TextUtils.isEmpty(response)) {
                    UserBean userBean = new Gson().fromJson(response, UserBean.class);
                    if (userBean != null) {
                        if (userBean.isSuccess() && userBean.getResponseStatus().getCode().equals("00")) {
                            App.userInfo = userBean.getUserInfo();
                            // The bank name and card number from this form are written over the
                            // fetched values, so the account screen shows the name picked here and
                            // the card number as typed.
                            App.userInfo.setBankName(bankName);
                            App.userInfo.setBankCardCode(etBindBankCardNum.getText().toString().trim());
                            // One dialog instance is created and reused if the refresh succeeds
                            // again.
                            if (customDialog == null) {
                                customDialog = new CustomDialog(BindBankCardActivity.this, R.style.dialog);
                            }
                            TextView tvTitle = customDialog.findViewById(R.id.dia_title_tv);
                            TextView tvContent = customDialog.findViewById(R.id.dia_content_tv);
                            Button btnOk = customDialog.findViewById(R.id.dia_ok_btn);
                            RelativeLayout rlCancel = customDialog.findViewById(R.id.dia_cancel_rl);
                            customDialog.show();
                            tvTitle.setText("绑定成功!");
                            tvContent.setText("投资前先充值余额");
                            btnOk.setVisibility(View.VISIBLE);
                            btnOk.setText("确定");
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (customDialog != null)
                                        customDialog.dismiss();
                                    // App.currentStep == 2 leads on to WithdrawActivity once a
                                    // trading password exists. In every case, a user without a
                                    // trading password goes to set one first. Every branch closes
                                    // this screen.
                                    if (App.currentStep == 2) {
                                        if (!App.userInfo.isIsTradersPwBinded()) {
                                            startActivity(new Intent(BindBankCardActivity.this, TradingPwdActivity.class));
                                            finish();
                                        } else {
                                            startActivity(new Intent(BindBankCardActivity.this, WithdrawActivity.class));
                                            finish();
                                        }
                                    } else {
                                        if (!App.userInfo.isIsTradersPwBinded()) {
                                            startActivity(new Intent(BindBankCardActivity.this, TradingPwdActivity.class));
                                            finish();
                                        } else {
                                            ToastUtil.show(R.string.bind_ok);
                                            finish();
                                        }
                                    }
                                }
                            });
                            // The cancel area routes exactly like the OK button, so closing the
                            // dialog still leads to the trading password screen, the withdraw
                            // screen, or a bind_ok toast. Coming from AccountInfoActivity,
                            // App.currentStep is 6, so the else branch applies.
                            rlCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (customDialog != null)
                                        customDialog.dismiss();
                                    if (App.currentStep == 2) {
                                        if (!App.userInfo.isIsTradersPwBinded()) {
                                            startActivity(new Intent(BindBankCardActivity.this, TradingPwdActivity.class));
                                            finish();
                                        } else {
                                            startActivity(new Intent(BindBankCardActivity.this, WithdrawActivity.class));
                                            finish();
                                        }
                                    } else {
                                        if (!App.userInfo.isIsTradersPwBinded()) {
                                            startActivity(new Intent(BindBankCardActivity.this, TradingPwdActivity.class));
                                            finish();
                                        } else {
                                            ToastUtil.show(R.string.bind_ok);
                                            finish();
                                        }

                                    }
                                }
                            });

                        }
                    }
                }
            }
        });
    }

}
