/*
 * Completes sign-up for a phone number handed in by the previous screen. The user requests an SMS
 * code, enters it with a password and an optional invite code, and submits. initView wires the
 * focus underlines, text watchers that gate the register button, the password-visibility checkbox
 * and a 60-second countdown that blocks repeated code requests. sendConfirmCode fires
 * requestVerifyCode and starts that countdown at once, and a failed request ends it early so the
 * link works again. A successful registration stores the returned user in App.userInfo before
 * showRegisterSuccessDialog, whose buttons read it to route to identity certification or the home
 * screen.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.torsavo.boanjie.util.DeviceUtils;
import com.torsavo.boanjie.util.PhoneMasker;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.model.RegisterInfo;
import com.torsavo.boanjie.model.SendConfirmCodeBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.DeleteEditText;
import com.torsavo.boanjie.widget.dialog.MessageDialog;
import com.torsavo.boanjie.widget.dialog.DialogListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Read from the "phoneNum" intent extra in onPrepare. Both the code request and the
     * registration send it as mobilePhone, and initView reads it for the top tip.
     */
    private String phoneNumber;

    //确认码
    private EditText confirmCodeInput;
    //密码
    private DeleteEditText passwordInput;
    //邀请码
    private DeleteEditText inviteCodeInput;
    //获取验证码
    private TextView getCodeView;
    //注册按钮
    private Button registerButton;
    //线(选中时背景调成别的颜色)
    private View confirmLine, passwordLine, inviteLine;

    //验证码的倒计时
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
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
        phoneNumber = getIntent().getStringExtra("phoneNum");
    }

    @Override
    protected void initView() {
        setTitleText(R.string.register);
        setLeftIcon(R.mipmap.closed);

        TextView topTipView = (TextView) findViewById(R.id.tv_top_tip);
        // An empty or missing number leaves the tip view's existing text; otherwise the number is
        // formatted through PhoneMasker.mask with arguments 3 and 4.
        if (!TextUtils.isEmpty(phoneNumber)) {
            topTipView.setText(String.format("当前手机号:  %s 发送短信 \n请输入短信验证码完成注册",
                    PhoneMasker.mask(phoneNumber, 3, 4)));
        }

        getCodeView = (TextView) findViewById(R.id.tv_get_comfirm_code);
        confirmCodeInput = (EditText) findViewById(R.id.et_comfirm_code);
        passwordInput = (DeleteEditText) findViewById(R.id.et_set_pwd);
        inviteCodeInput = (DeleteEditText) findViewById(R.id.et_invite_code);
        confirmLine = findViewById(R.id.v_comfirm_line);
        passwordLine = findViewById(R.id.v_pwd_line);
        inviteLine = findViewById(R.id.v_invite_line);

        confirmCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() { //获取焦点,颜色变换
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmLine.setBackgroundResource(R.color.colorTheme);
                } else {
                    confirmLine.setBackgroundResource(R.color.line_color);
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() { //获取焦点,颜色变换
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLine.setBackgroundResource(R.color.colorTheme);
                } else {
                    passwordLine.setBackgroundResource(R.color.line_color);
                }
            }
        });

        inviteCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() { //获取焦点,颜色变换
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inviteLine.setBackgroundResource(R.color.colorTheme);
                } else {
                    inviteLine.setBackgroundResource(R.color.line_color);
                }
            }
        });

        registerButton = (Button) findViewById(R.id.bt_register);
        registerButton.setBackgroundResource(R.drawable.shape_gray_corner21);

        //用户协议
        final TextView registerRuleView = (TextView) findViewById(R.id.tv_register_rule);
        registerRuleView.setOnClickListener(this);

        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_visible);
        checkBox.setOnCheckedChangeListener(this);
        // setChecked only notifies the listener when the state actually changes, so on a box that
        // is already unchecked onCheckedChanged is not called here.
        checkBox.setChecked(false);

        //填写验证码文本改变事件监听器
        confirmCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit of the code field and also reads the password field, so the
                // button reflects both. Each needs at least two non-space characters: code "12"
                // with password "ab" enables it, and submitRegister still rejects that password
                // for being under six.
                if (passwordInput.getText().toString().trim().length() > 1
                        && editable.toString().trim().length() > 1) { //两者都超过1位时才可点击
                    registerButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                    registerButton.setClickable(true);
                } else {
                    registerButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                    registerButton.setClickable(false);
                }
            }
        });

        //填写密码文本改变事件监听器
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirror of the code watcher with the fields swapped, so the button state is right
                // whichever field was edited last.
                if (confirmCodeInput.getText().toString().trim().length() > 1
                        && editable.toString().trim().length() > 1) { //两者都超过1位时才可点击
                    registerButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                    registerButton.setClickable(true);
                } else {
                    registerButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                    registerButton.setClickable(false);
                }
            }
        });

        registerButton.setOnClickListener(this);
        // Registering the click listener just above makes the view clickable, so the grey look and
        // clickable(false) are reapplied afterwards. The button stays disabled until a text
        // watcher enables it.
        registerButton.setBackgroundResource(R.drawable.shape_gray_corner21);
        registerButton.setClickable(false);
        registerRuleView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);

        // Counts down 60 seconds in one-second ticks. onTick shows whole seconds left by integer
        // division, e.g. 59999 ms remaining displays "(59秒)", and keeps the link unclickable for
        // the whole run.
        countDownTimer = new CountDownTimer(60*1000l, 1000l) {
            @Override
            public void onTick(long l) {
                getCodeView.setText("(" + l/1000 + "秒)");
                getCodeView.setClickable(false);
            }

            @Override
            public void onFinish() {
                // Only when the count ends (or the request fails) can the code be requested again.
                getCodeView.setText(R.string.regain);
                getCodeView.setClickable(true);
                getCodeView.setTextColor(Color.parseColor("#0A7FB6"));
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from touching views of a destroyed screen. Nulling the field
        // makes a late onFailure from requestVerifyCode skip its reset, because that callback
        // checks for null.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_comfirm_code: //验证码
                sendConfirmCode();
                break;
            case R.id.bt_register: //注册
                submitRegister();
                break;
            case R.id.tv_register_rule: //用户协议
                Html5Activity.start(this, "https://m.lender.example/register_arguments.html", "晨星用户协议");
                break;
        }
    }

    //请求验证码并开始倒计时
    private void sendConfirmCode() {
        // The countdown starts without waiting for the server, so repeat taps are blocked
        // immediately. The dimmed text color set here lasts only until onFinish restores it,
        // either when time runs out or when requestVerifyCode's onFailure ends the countdown.
        requestVerifyCode();
        getCodeView.setTextColor(Color.parseColor("#999999"));
        countDownTimer.start();
    }

    //注册,成功后显示注册成功对话框
    private void submitRegister() {
        // All three values are trimmed. The code is not checked here because the button only
        // becomes clickable once the field has at least two characters.
        String confirmCode = confirmCodeInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();
        String invitationCode = inviteCodeInput.getText().toString().trim();

        // Only the password length is checked locally: "abc12" (5 characters) shows this toast and
        // nothing is sent.
        if (pwd.length() < 6) {
            ToastUtil.show("登录密码由6位以上数字、字母组合");
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("mobilePhone", phoneNumber);
            obj.put("verifyCode", confirmCode);
            obj.put("password", pwd);
            obj.put("registryPlatform", DeviceUtils.getPlatform(this));
            // relatedMobilePhone is sent only when an invite code was typed, so an empty field
            // adds no key to the request.
            if (!TextUtils.isEmpty(invitationCode)) {
                obj.put("relatedMobilePhone", invitationCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(this, obj.toString(),"https://m.lender.example/rs/userAccount/registry", new ResponseCallback() {
            @Override
            public void onFailure(Exception ex) {
                ToastUtil.show("注册失败");
            }

            @Override
            public void onSuccess(String data) {
                // An empty body or a null parse result shows nothing. A parsed reply counts as
                // success only when isSuccess() is true and the status code equals "00"; otherwise
                // the server's status message is toasted.
                if (!TextUtils.isEmpty(data)) {
                    RegisterInfo info = new Gson().fromJson(data, RegisterInfo.class);
                    if (info != null) {
                        // 注册成功,并显示成功对话框
                        if (info.isSuccess() && info.getResponseStatus().getCode().equals("00")) {
                            // Stored before the dialog opens because its confirm handler reads
                            // App.userInfo to decide whether certification is still needed.
                            App.userInfo = info.getUserInfo();
                            showRegisterSuccessDialog();
                        } else {
                            ToastUtil.show(info.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

    //显示注册成功对话框
    private void showRegisterSuccessDialog() {
        MessageDialog dialog = new MessageDialog.BottomDialogBuilder(RegisterActivity.this)
                .setCancelable(true)
                .setTitle(getString(R.string.register_success))
                .setTitleColor(R.color.black)
                .setTitleSize(16)
                .setCanceledOnTouchOutside(false)
                .setContent("新手高福利，错过不再有\n赶紧完善资料使用红包吧")
                .setContentColor(R.color.black)
                .setContentSize(12)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonColor(R.color.blue)
                .setRightButtonColor(R.color.blue)
                .setRightButtonText(getString(R.string.to_perfect))
                .setListener(new DialogListener<MessageDialog>() {
                    @Override
                    public void onConfirm(MessageDialog dialog, View data) {
                        // An unverified user gets App.currentStep set to 1, is sent to
                        // CertificationActivity, and this screen closes. A verified user only sees
                        // the dialog close and stays on this screen.
                        if (!App.userInfo.isIsIdentityVerified()) {
                            App.currentStep = 1;
                            startActivity(new Intent(RegisterActivity.this, CertificationActivity.class));
                            finish();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(MessageDialog dialog, View data) {
                        // Cancelling always goes to HomeActivity and closes the registration
                        // screen.
                        startActivity(new Intent(RegisterActivity.this, HomeActivity.class));
                        finish();
                        dialog.dismiss();
                    }
                }).build();
        dialog.show();
    }

    //请求验证码
    public void requestVerifyCode() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobilePhone", phoneNumber);
            // Sent with the phone number. The reply is handled the same way as registration: empty
            // or null replies are ignored, and only isSuccess plus code "00" shows the sent tip.
            obj.put("verifyCodeType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(this, obj.toString(), "https://m.lender.example/rs/verify/sendVerifyCode", new ResponseCallback() {
            @Override
            public void onFailure(Exception ex) {
                ToastUtil.show("验证码发送失败");
                // The null check covers the timer being cleared in onDestroy. onFinish is called
                // directly because cancel alone does not invoke it, and it restores the link's
                // text, clickability and color.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
            }

            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    SendConfirmCodeBean response = new Gson().fromJson(data, SendConfirmCodeBean.class);
                    if (response != null) {
                        if (response.isSuccess() && response.getResponseStatus().getCode().equals("00")) {
                            ToastUtil.show(R.string.send_confirm_code_tip);
                        } else {
                            ToastUtil.show(response.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows plain text and unchecked masks it. The selection call keeps the cursor at
        // the end of the text, or at position 0 when the field is empty.
        if (isChecked) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordInput.setSelection(TextUtils.isEmpty(passwordInput.getText()) ? 0 : passwordInput.length());
    }
}
