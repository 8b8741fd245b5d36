/*
 * Second login step, where the phone number passed in from the previous screen is combined with a
 * typed password and posted to the server's mobile login endpoint. initState reads the phone
 * number before initView builds the UI. The login button stays gray and unclickable until the
 * password field holds non-blank text. A successful response stores the user info in App.userInfo
 * and saves the account plus an encrypted password in the "account_info" preferences. It then
 * opens HomeActivity and finishes. zoomOut is a separate scale-up animation helper that takes any
 * view.
 */
package com.torsavo.boanjie.account;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.CryptoUtil;
import com.torsavo.boanjie.util.PrefsStore;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.model.LoginStepTwoBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.DeleteEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStepTwoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in initState from the "phoneNum" intent extra. It may be null; login() and the
     * forget-password screen both take it as is.
     */
    private String phoneNum;

    private DeleteEditText pwdInput;

    private View pwdLine;

    private Button loginButton;

    /**
     * Starting scale for both axes in zoomOut, so the view grows from 60% to full size.
     */
    private float zoomStartScale = 0.6f;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {
        // Runs before initView, so the account label and the login request can rely on this value
        // having been read.
        phoneNum = getIntent().getStringExtra("phoneNum");
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void initView() {
        setTitleText(R.string.login);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        findViewById(R.id.tv_switch_account_or_register).setOnClickListener(this);
        setLeftIcon(R.mipmap.closed);

        TextView phoneTextView = (TextView) findViewById(R.id.tv_account);
        // When the extra is missing or empty, tv_account keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneTextView.setText(phoneNum);
        }

        CheckBox visibleCheckBox = (CheckBox) findViewById(R.id.cb_visible);
        // The state is set before the listener is attached, so no callback fires here while
        // pwdInput is still unassigned.
        visibleCheckBox.setChecked(false);
        visibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the display mode changes, for example to
                // 5 for "ab123", or to 0 for an empty field.
                pwdInput.setSelection(TextUtils.isEmpty(pwdInput.getText()) ? 0 : pwdInput.length());
            }
        });

        loginButton = (Button) findViewById(R.id.bt_login);
        loginButton.setBackgroundResource(R.drawable.shape_gray_corner21);
        loginButton.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so disable it afterwards
        loginButton.setClickable(false);


        pwdInput = (DeleteEditText) findViewById(R.id.et_login_pwd);
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a password of only spaces, such as "   ", keeps the button gray
                // and unclickable.
                if(s.toString().trim().length() > 0) {
                    loginButton.setClickable(true);
                    loginButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                } else {
                    loginButton.setClickable(false);
                    loginButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                }
            }
        });

        pwdLine = findViewById(R.id.v_pwd_line);
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Highlights the underline in the theme colour while the password field has focus
                // and reverts to the plain line colour when focus leaves.
                if(hasFocus) {
                    pwdLine.setBackgroundResource(R.color.colorTheme);
                } else {
                    pwdLine.setBackgroundResource(R.color.line_color);
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // The login button only reaches here once the text watcher has made it clickable.
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_switch_account_or_register:
                // The new activity opens on top without finishing this one.
                startActivity(new Intent(this, LoginStepOneActivity.class));
                break;
            case R.id.tv_forget_pwd:
                Intent forgetPwdIntent = new Intent(this, ForgetLoginPwdActivity.class);
                // Forwards the same phone number, which may be null, to the password-recovery
                // screen.
                forgetPwdIntent.putExtra("phoneNum", phoneNum);
                startActivity(forgetPwdIntent);
                break;
        }

    }

    private void login() {
        String pwd = pwdInput.getText().toString().trim();
        JSONObject json = new JSONObject();
        // Fields are added only when both values are non-empty. Otherwise the object keeps no
        // fields and is posted as "{}".
        if(!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(phoneNum)) {
            try {
                json.put("mobilePhone", phoneNum);
                json.put("password", pwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The loading indicator is hidden in both callbacks, so it is always dismissed once the
        // request completes.
        showLoading(R.string.progress_in_login);
        HttpClient.post(this, json.toString(), "https://m.lender.example/rs/userAccount/loginForMobile", new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                if(!TextUtils.isEmpty(result)) {
                    LoginStepTwoBean bean = new Gson().fromJson(result, LoginStepTwoBean.class);
                    if(bean != null) {
                        // Success requires both the isSuccess flag and a response code of "00".
                        // Any other combination shows the server's message instead.
                        if(bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                            // If user info is missing from a successful response, nothing further
                            // happens and the screen stays open.
                            if(bean.getUserInfo() != null) {
                                App.userInfo = bean.getUserInfo();
                                // Reads the field's current text again and encrypts it with
                                // CryptoUtil.encrypt before it is persisted.
                                String pwd = pwdInput.getText().toString().trim();
                                String encryptedPwd = null;
                                try {
                                    encryptedPwd = CryptoUtil.encrypt("CHANGEME", pwd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                PrefsStore prefsStore = new PrefsStore("account_info");
                                prefsStore.put("account", phoneNum);
                                // If encryption threw, only the account is saved and no password
                                // entry is written.
                                if(encryptedPwd != null) {
                                    prefsStore.put("password", encryptedPwd);
                                }
                                startActivity(new Intent(LoginStepTwoActivity.this, HomeActivity.class));
                                // Finishing removes this screen from the back stack, so pressing
                                // back from HomeActivity does not return to the login form.
                                finish();
                            }
                        } else {
                            ToastUtil.show(bean.getResponseStatus().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // Failure only dismisses the loading indicator and shows no message.
                hideLoading();
            }
        });
    }

    /**
     * Scales the view from zoomStartScale to 1 on both axes while sliding its translationY back to
     * 0. The pivot is the bottom centre, so the view appears to grow upward out of its bottom
     * edge.
     */
    public void zoomOut(View v) {
        // Set the pivot point, so we zoom out from our
        // container layout view.
        v.setPivotY(v.getHeight());
        // Integer division: a 201 px wide view gets pivot 100.
        v.setPivotX(v.getWidth() / 2);

        AnimatorSet scaleAnimatorSet = new AnimatorSet();

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX",
                zoomStartScale, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY",
                zoomStartScale, 1f);
        // The two play/with chains share animatorX, so translation, scaleX and scaleY all start
        // together and run for the same 300 ms.
        scaleAnimatorSet.play(
                ObjectAnimator.ofFloat(v, "translationY",
                        v.getTranslationY(), 0))
                .with(animatorX);
        scaleAnimatorSet.play(animatorX).with(animatorY);

        scaleAnimatorSet.setDuration(300);
        scaleAnimatorSet.start();

    }
}
