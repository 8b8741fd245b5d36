/*
 * Trading-password change screen driven by an SMS verification code sent to the phone stored in
 * App.userInfo. The get-code control starts a 60-second countdown that blocks repeat requests,
 * then requests a code with type 5. A failed request ends the countdown early so the user can
 * retry. Submitting posts the phone, new trading password and code, and the screen finishes on
 * server success. The countdown timer is created in initView and cancelled in onDestroy.
 */
package com.torsavo.boanjie.account;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.PhoneMasker;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.ModifyTradingPwdBean;
import com.torsavo.boanjie.model.SendConfirmCodeBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.DeleteEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for the two buttons and the checkbox listener for password
 * visibility.
 */
public class ModifyTradingPwdActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText codeInput;
    private DeleteEditText newPwdInput;
    private Button submitButton;
    private TextView getCodeButton;
    /**
     * Created in initView and set to null in onDestroy. The failure callback checks for null
     * because a response can arrive after the screen is destroyed.
     */
    private CountDownTimer countDownTimer;
    private View codeLine;
    private View newPwdLine;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_trading_pwd;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {

    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void initView() {
        setTitleText(R.string.modify_transaction_pwd);
        setLeftIcon(R.mipmap.closed);

        TextView tip = (TextView) findViewById(R.id.tv_top_tip);
        // Expects App.userInfo to be set, because the phone is read here without a null check.
        tip.setText("已向"+ PhoneMasker.mask(App.userInfo.getMobilePhone(),3,4)+"发送短信\n请输入短信验证完成登录");

        codeInput = (EditText) findViewById(R.id.et_confirm_code);
        newPwdInput = (DeleteEditText) findViewById(R.id.et_new_pwd);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_visible);
        checkBox.setOnCheckedChangeListener(this);
        // Applies the masked display only if the checkbox state actually changes. newPwdInput is
        // already assigned, so the listener can run safely.
        checkBox.setChecked(false);

        codeLine = findViewById(R.id.v_code_line);
        newPwdLine = findViewById(R.id.v_new_line);
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    codeLine.setBackgroundResource(R.color.colorTheme);
                } else {
                    codeLine.setBackgroundResource(R.color.line_color);
                }
            }
        });
        newPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    newPwdLine.setBackgroundResource(R.color.colorTheme);
                } else {
                    newPwdLine.setBackgroundResource(R.color.line_color);
                }
            }
        });

        getCodeButton = (TextView) findViewById(R.id.tv_get_comfirm_code);
        getCodeButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.bt_sure);
        submitButton.setOnClickListener(this);
        submitButton.setBackgroundResource(R.drawable.shape_gray_corner21);
        // Kept after setOnClickListener, which would otherwise make the button clickable with both
        // fields empty.
        submitButton.setClickable(false);


        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the code and the new password must be non-blank for the button to turn
                // yellow and clickable. The sibling watcher applies the same rule from the other
                // field.
                if(s.toString().trim().length() > 0 && newPwdInput.getText().toString().trim().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                    submitButton.setClickable(false);
                }
            }
        });

        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().trim().length() > 0 && codeInput.getText().toString().trim().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                    submitButton.setClickable(false);
                }
            }
        });

        // Counts down 60 000 ms in 1 000 ms ticks to gate the get-code control.
        countDownTimer = new CountDownTimer(60000, 1000){

            @Override
            public void onTick(long t){
                // Integer division truncates, so about 59 998 ms remaining displays as 59.
                // Clickability is re-disabled on every tick while the count runs.
                getCodeButton.setText("("+t/1000+"秒)");
                getCodeButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                // Restores the retry text, clickability and accent colour that onGetCodeClick
                // turned gray.
                getCodeButton.setText(R.string.regain);
                getCodeButton.setClickable(true);
                getCodeButton.setTextColor(Color.parseColor("#0A7FB6"));
            }
        };

    }

    @Override
    protected void onDestroy() {
        if(countDownTimer != null) {
            // Stops pending ticks so they do not update views after destruction. Nulling the field
            // makes the failure callback skip its reset.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    private void onGetCodeClick() {
        // The button is grayed and the countdown started before the request goes out, so repeat
        // taps are blocked while it is in flight.
        getCodeButton.setTextColor(ContextCompat.getColor(this, R.color.gray));
        countDownTimer.start();
        requestVerifyCode();
    }

    private void requestVerifyCode() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobilePhone", App.userInfo.getMobilePhone());
            // Type 5 is sent as given; its meaning is defined by the server.
            json.put("verifyCodeType", 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(this, json.toString(), "https://m.lender.example/rs/verify/sendVerifyCode", new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)) {
                    SendConfirmCodeBean bean = new Gson().fromJson(result, SendConfirmCodeBean.class);
                    if(bean != null) {
                        // On success only a confirmation toast appears, and the countdown keeps
                        // running.
                        if(bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                            ToastUtil.show(getString(R.string.send_confirm_code_tip));
                        } else {
                            ToastUtil.show(bean.getResponseStatus().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {
                ToastUtil.show("验证码发送失败");
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                    // Cancelling stops the ticks. Calling onFinish directly restores the button
                    // immediately instead of waiting out the 60 seconds.
                    countDownTimer.onFinish();
                }
            }
        });
    }

    private void changeTradingPwd() {
        String code = codeInput.getText().toString().trim();
        // The new password is trimmed and sent exactly as entered, with no local length check on
        // this screen.
        String pwd = newPwdInput.getText().toString().trim();

        JSONObject json = new JSONObject();
        try {
            json.put("mobilePhone", App.userInfo.getMobilePhone());
            json.put("newTradersPw", pwd);
            json.put("verifyCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(this, json.toString(), "https://m.lender.example/rs/fundAccount/changeTradersPwMobile", new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)) {
                    ModifyTradingPwdBean bean = new Gson().fromJson(result, ModifyTradingPwdBean.class);
                    if(bean != null) {
                        // Success needs the isSuccess flag and code "00". The screen then closes;
                        // otherwise the server's message is shown and the form stays open.
                        if(bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                            ToastUtil.show(R.string.modify_success);
                            finish();
                        } else {
                            ToastUtil.show(bean.getResponseStatus().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // Failure shows a fixed toast and leaves both fields as entered.
                ToastUtil.show("修改失败");
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id because this activity listens to both the get-code text and the
        // submit button.
        switch (v.getId()) {
            case R.id.tv_get_comfirm_code:
                onGetCodeClick();
                break;
            case R.id.bt_sure:
                changeTradingPwd();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor to the end after toggling between plain and masked display, or to 0
        // when the field is empty.
        newPwdInput.setSelection(TextUtils.isEmpty(newPwdInput.getText()) ? 0 : newPwdInput.length());
    }
}
