/*
 * Resets the login password with an SMS verification code. onPrepare reads an optional phone
 * number, and when it is empty the App.userInfo phone is used for the masked display and for both
 * requests. The get-code button requests a code and starts a 60-second countdown that keeps the
 * button unclickable. The submit button is enabled by two text watchers, and submitNewPassword
 * checks the password length locally before posting phone, code and new password. On a successful
 * reset it clears App.userInfo, opens HomeActivity and finishes.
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
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.model.ForgetPwdBean;
import com.torsavo.boanjie.model.SendConfirmCodeBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.DeleteEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetLoginPwdActivity extends BaseActivity implements View.OnClickListener
        , CompoundButton.OnCheckedChangeListener {

    private EditText confirmCodeEdit;
    private DeleteEditText newPwdEdit;
    private Button loginButton;
    private TextView getCodeButton;
    /**
     * Created in initView and started by onGetCodeClick, then cancelled and nulled in onDestroy so
     * no tick runs after the activity is gone.
     */
    private CountDownTimer countDownTimer;
    /**
     * pwdLine and confirmLine are underline views recoloured by the focus listeners of their
     * fields.
     */
    private View pwdLine;
    private View confirmLine;
    private String phoneNum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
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
        // initView and both requests read this. An empty or missing extra means the App.userInfo
        // phone is used instead.
        phoneNum = getIntent().getStringExtra("phoneNum");
    }

    @Override
    protected void initView() {
        setLeftIcon(R.mipmap.closed);
        TextView accountInfo = findViewById(R.id.tv_account_info);

        // The title and the masked number shown depend on whether a phone number came in with the
        // intent.
        if (!TextUtils.isEmpty(phoneNum)) {
            setTitleText(R.string.title_forget_pwd);
            accountInfo.setText(String.format("当前手机号: %s\n请输入验证码重置密码",
                    PhoneMasker.mask(phoneNum, 3, 4)));
        } else {
            setTitleText(R.string.retrieve_login_pwd);
            accountInfo.setText(String.format("当前手机号: %s\n请输入验证码重置密码",
                    PhoneMasker.mask(App.userInfo.getMobilePhone(), 3, 4)));
        }
        getCodeButton = findViewById(R.id.tv_get_comfirm_code);
        getCodeButton.setOnClickListener(this);
        confirmCodeEdit = findViewById(R.id.et_confirm_code);
        // onClick has no case for this id, so clicks on the code field fall to default and do
        // nothing.
        confirmCodeEdit.setOnClickListener(this);
        newPwdEdit = findViewById(R.id.et_new_pwd);
        CheckBox cb_visible = findViewById(R.id.cb_visible);
        cb_visible.setOnCheckedChangeListener(this);
        // Starts unchecked, and onCheckedChanged switches between masked and plain text from then
        // on.
        cb_visible.setChecked(false);
        loginButton = findViewById(R.id.bt_login);
        loginButton.setOnClickListener(this);
        // The submit button starts disabled and gray until a text watcher sees both fields filled.
        loginButton.setClickable(false);
        loginButton.setBackgroundResource(R.drawable.shape_gray_corner21);

        confirmCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Trims the code but not the password, so with a code of "  " and a password "abc"
                // the button stays disabled. The watcher on the password field mirrors this with
                // the roles swapped.
                if (s.toString().trim().length() > 0 && newPwdEdit.getText().toString().length() > 0) {
                    loginButton.setClickable(true);
                    loginButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                } else {
                    loginButton.setClickable(false);
                    loginButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                }
            }
        });

        newPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().trim().length() > 0 &&
                        confirmCodeEdit.getText().toString().length() > 0) {
                    loginButton.setClickable(true);
                    loginButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                } else {
                    loginButton.setClickable(false);
                    loginButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                }
            }
        });

        confirmLine = findViewById(R.id.v_comfirm_line);
        pwdLine = findViewById(R.id.v_pwd_line);

        // The focused field's underline takes the theme color, and it goes back to line_color on
        // blur.
        confirmCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    confirmLine.setBackgroundResource(R.color.colorTheme);
                } else {
                    confirmLine.setBackgroundResource(R.color.line_color);
                }
            }
        });

        newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    pwdLine.setBackgroundResource(R.color.colorTheme);
                } else {
                    pwdLine.setBackgroundResource(R.color.line_color);
                }
            }
        });

        // Counts down 60,000 ms in steps of 1,000 ms.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms left shows 59.
                getCodeButton.setText("(" + millisUntilFinished / 1000 + "秒)");
                // The button is re-disabled on every tick, so it cannot be clicked again until
                // onFinish.
                getCodeButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                getCodeButton.setText(R.string.regain);
                getCodeButton.setClickable(true);
                // Replaces the gray set in onGetCodeClick with a fixed color once the countdown
                // ends.
                getCodeButton.setTextColor(Color.parseColor("#0A7FB6"));
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the get-code button and the submit button have cases, and any other id is ignored.
        switch (v.getId()) {
            case R.id.tv_get_comfirm_code:
                onGetCodeClick();
                break;
            case R.id.bt_login:
                submitNewPassword();
                break;
            default:
                break;
        }
    }

    private void onGetCodeClick() {
        // The gray color set here stays until onFinish. The countdown starts whatever the request
        // returns, and onFailure does nothing.
        getCodeButton.setTextColor(ContextCompat.getColor(this, R.color.gray));
        requestVerifyCode();
        countDownTimer.start();
    }

    /**
     * Sends the chosen phone number with verifyCodeType "5" and only toasts the outcome. isSuccess
     * together with code "00" counts as sent, and anything else shows the server message.
     */
    private void requestVerifyCode() {
        JSONObject json = new JSONObject();
        try {
            if (TextUtils.isEmpty(phoneNum)) {
                json.put("mobilePhone", App.userInfo.getMobilePhone());
            } else {
                json.put("mobilePhone", phoneNum);
            }
            json.put("verifyCodeType", "5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(this,json.toString(),
                "https://m.lending.example/rs/verify/sendVerifyCode", new ResponseCallback() {
                    @Override
                    public void onFailure(Exception error) {

                    }

                    @Override
                    public void onSuccess(String result) {

                        if (!TextUtils.isEmpty(result)) {
                            SendConfirmCodeBean bean = new Gson().fromJson(result, SendConfirmCodeBean.class);
                            if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                                ToastUtil.show(R.string.send_confirm_code_tip);
                            } else {
                                ToastUtil.show(bean.getResponseStatus().getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * A trimmed password shorter than 6 characters is rejected with a toast and no request; for
     * example, "abc12 " trims to 5 characters. The verification code is not checked locally.
     */
    private void submitNewPassword() {
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmCode = confirmCodeEdit.getText().toString().trim();

        if (newPwd.length() < 6) {
            ToastUtil.show("密码由6位以上数字、字母组合");
        } else {
            JSONObject json = new JSONObject();
            try {
                if (TextUtils.isEmpty(phoneNum)) {
                    json.put("mobilePhone", App.userInfo.getMobilePhone());
                } else {
                    json.put("mobilePhone", phoneNum);
                }
                json.put("verifyCode", confirmCode);
                json.put("password", newPwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The loading dialog is hidden in both callbacks, before any parsing.
            showLoading(R.string.progress_in_update_pwd);
            HttpClient.post(this, json.toString(),
                    "https://m.lending.example/rs/userAccount/updatePassWordMobile",
                    new ResponseCallback() {
                        @Override
                        public void onFailure(Exception error) {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String result) {
                            hideLoading();
                            if (!TextUtils.isEmpty(result)) {
                                ForgetPwdBean bean = new Gson().fromJson(result, ForgetPwdBean.class);
                                if (bean == null)
                                    return;
                                if (bean.isSuccess() &&
                                        bean.getResponseStatus().getCode().equals("00")) {
                                    ToastUtil.show("密码修改成功");
                                    // Clears App.userInfo before opening HomeActivity and
                                    // finishing.
                                    App.userInfo = null;
                                    startActivity(new Intent(ForgetLoginPwdActivity.this,
                                            HomeActivity.class));
                                    finish();
                                } else {
                                    ToastUtil.show(bean.getResponseStatus().getMessage());
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {

        // Cancelled before super.onDestroy so pending ticks stop touching getCodeButton.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text, and unchecked masks it.
        if (isChecked)
            newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        else
            newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text after switching, or at 0 when the field is
        // empty.
        newPwdEdit.setSelection(TextUtils.isEmpty(newPwdEdit.getText())
                ? 0 : newPwdEdit.length());
    }
}
