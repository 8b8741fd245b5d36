/*
 * Login-password change screen with old- and new-password fields, each having a show/hide checkbox
 * and a focus-coloured underline. Text watchers on both fields keep the submit button gray and
 * unclickable until both hold non-blank text. submit() checks only the new password's trimmed
 * length locally. It then posts old and new passwords as JSON and finishes the screen when the
 * server reports success. Server errors are shown as toasts.
 */
package com.torsavo.boanjie.account;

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
import com.torsavo.boanjie.util.PhoneMasker;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.ModifyLoginPwdBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.DeleteEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only submitButton registers this class as a click listener, so every onClick means a submit
 * attempt.
 */
public class ModifyLoginPwdActivity extends BaseActivity implements View.OnClickListener {

    private DeleteEditText oldPwdInput;
    private DeleteEditText newPwdInput;
    private Button submitButton;
    private View oldPwdLine;
    private View newPwdLine;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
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
        setTitleText(R.string.modify_login_pwd);
        setLeftIcon(R.mipmap.closed);
        TextView phoneTextView = (TextView) findViewById(R.id.tv_account);
        // Uses the shared App.userInfo set at login. If that is null or has no phone, tv_account
        // keeps its layout text.
        if(App.userInfo != null && !TextUtils.isEmpty(App.userInfo.getMobilePhone())) {
            // Shows the bound phone number after passing it through PhoneMasker.mask with
            // arguments 3 and 4.
            phoneTextView.setText(String.format("绑定的手机号 %s", PhoneMasker.mask(App.userInfo.getMobilePhone(), 3, 4)));
        }

        oldPwdInput = (DeleteEditText) findViewById(R.id.et_old_pwd);
        newPwdInput = (DeleteEditText) findViewById(R.id.et_new_pwd);
        oldPwdLine = findViewById(R.id.v_old_line);
        newPwdLine = findViewById(R.id.v_new_line);
        // Each field highlights its own underline in the theme colour while focused and reverts to
        // the plain line colour on blur.
        oldPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    oldPwdLine.setBackgroundResource(R.color.colorTheme);
                } else {
                    oldPwdLine.setBackgroundResource(R.color.line_color);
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

        CheckBox oldShowCb = (CheckBox) findViewById(R.id.cb_visible_old);
        oldShowCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Keeps the cursor at the end of the old password after switching between plain
                // and masked display, or at 0 when empty.
                oldPwdInput.setSelection(TextUtils.isEmpty(oldPwdInput.getText()) ? 0 : oldPwdInput.length());
            }
        });
        // Set after the listener is attached. The listener fires only if this actually changes the
        // state, and both inputs are already assigned by then.
        oldShowCb.setChecked(false);

        CheckBox newShowCb = (CheckBox) findViewById(R.id.cb_visible_new);
        newShowCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Same cursor repositioning as for the old password, applied to the new-password
                // field.
                newPwdInput.setSelection(TextUtils.isEmpty(newPwdInput.getText()) ? 0 : newPwdInput.length());
            }
        });
        newShowCb.setChecked(false);

        // The submit button reuses the bt_login id from the layout.
        submitButton = (Button) findViewById(R.id.bt_login);
        submitButton.setBackgroundResource(R.drawable.shape_gray_corner21);
        submitButton.setOnClickListener(this);
        // Must follow setOnClickListener, which would otherwise leave the button clickable before
        // any text is entered.
        submitButton.setClickable(false);

        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks its own text plus the other field. For example, old "abc"
                // with a blank new field keeps the button gray, and the button only turns yellow
                // once both are non-blank.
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
                // Mirror of the old-password watcher, so whichever field changes last decides the
                // button state.
                if(s.toString().trim().length() > 0 && oldPwdInput.getText().toString().trim().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                    submitButton.setClickable(false);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // No id check is needed because submitButton is the only view using this listener.
        submit();
    }

    private void submit() {
        // Both values are trimmed, so surrounding spaces are never sent.
        String oldPwd = oldPwdInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();

        // Only the trimmed length of the new password is checked here: "12345" (5 characters) is
        // rejected with a toast and no request, while "123456" is posted. The old password is not
        // checked locally.
        if(newPwd.length() < 6) {
            ToastUtil.show("密码由6位以上数字,字母组合");
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("oldPwd", oldPwd);
                json.put("newPwd", newPwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The loading indicator is dismissed in both callbacks below.
            showLoading(R.string.progress_in_modify_login_pwd);
            HttpClient.post(this, json.toString(), "https://m.lender.example/rs/userAccount/changePassword", new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    hideLoading();
                    if(!TextUtils.isEmpty(result)) {
                        ModifyLoginPwdBean bean = new Gson().fromJson(result, ModifyLoginPwdBean.class);
                        if(bean != null) {
                            // Success needs the isSuccess flag and code "00". The screen then
                            // closes; any other result keeps the form open and shows the server
                            // message.
                            if(bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                                ToastUtil.show(R.string.modify_login_pwd_success);
                                finish();
                            } else {
                                ToastUtil.show(bean.getResponseStatus().getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    hideLoading();
                    // Network or transport failure shows a fixed failure toast and leaves the
                    // entered values in place.
                    ToastUtil.show("登录密码修改失败");
                }
            });
        }
    }
}
