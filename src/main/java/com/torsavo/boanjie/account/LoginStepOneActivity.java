/*
 * Runs the first login step: takes a phone number and asks the server whether it is registered.
 * Depending on the answer it opens LoginStepTwoActivity or RegisterActivity, forwarding the
 * number, and finishes. The activity is itself the TextWatcher that groups the digits and enables
 * the next button. checkPhoneRegistered strips the spaces, validates a non-blank number and then
 * posts it.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.IdCardValidator;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.CheckMobileIsExit;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.DeleteEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStepOneActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private DeleteEditText phoneEdit;
    private Button nextButton;
    private View line;
    private String phoneNum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_first_login;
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
        // Sets the global loginStarted flag as soon as the view is built.
        App.loginStarted = true;
        setTitleText(R.string.login_or_register);
        phoneEdit = (DeleteEditText) findViewById(R.id.et_login_tel_num);
        nextButton = (Button) findViewById(R.id.bt_next_step);
        line = findViewById(R.id.v_line);
        phoneEdit.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setBackgroundResource(R.drawable.shape_gray_corner21);
        // The next button starts disabled and is enabled by afterTextChanged once the field is
        // non-empty.
        nextButton.setClickable(false);
        setLeftIcon(R.mipmap.closed);

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    line.setBackgroundResource(R.color.colorTheme);
                } else {
                    line.setBackgroundResource(R.color.line_color);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Groups the typed number as 3-4-4 by appending a space after the 3rd and 7th digit
        if(count==1) {
            int length = s.toString().length();
            if (length == 3 || length == 8) {
                phoneEdit.setText(s + " ");
                // Moves the cursor to the end, past the added space.
                phoneEdit.setSelection(phoneEdit.getText().toString().length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {


        // Any character, including a space, enables the button.
        if (s.toString().length()>0) {
            nextButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_gray_corner21);
            nextButton.setClickable(false);
        }

    }

    @Override
    public void onClick(View v) {

        // The next button is the only view that registers this listener.
        checkPhoneRegistered();
    }

    private void checkPhoneRegistered() {
        String phone = phoneEdit.getText().toString().trim();
        // Reset on each click. Blank input skips the mobile number check and sends an empty
        // mobilePhone.
        phoneNum = "";
        if (!TextUtils.isEmpty(phone)) {

            // Spaces added by the grouping are removed, so "138 1234 5678" is validated and sent
            // as "13812345678".
            phoneNum = phone.replaceAll(" ", "");

            // An invalid number stops here with a toast, before any request or loading dialog.
            if (!IdCardValidator.isValidMobile(phoneNum)) {
                ToastUtil.show(R.string.phone_num_error_please_again);
                return;
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("mobilePhone", phoneNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();
        HttpClient.post(LoginStepOneActivity.this, json.toString(),
                "https://m.lending.example/rs/userAccount/checkMobileIsExist",
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception error) {

                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String result) {
                        hideLoading();
                        // Only null is filtered here, so an empty string still goes to Gson.
                        if (result != null) {
                            CheckMobileIsExit bean = new Gson().fromJson(result, CheckMobileIsExit.class);
                            if (bean == null)
                                return;
                            if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                                Intent intent;
                                // isIsExist chooses between the password step and registration.
                                if (bean.isIsExist()) {
                                    intent = new Intent(LoginStepOneActivity.this
                                            , LoginStepTwoActivity.class);
                                } else {
                                    intent = new Intent(LoginStepOneActivity.this
                                            , RegisterActivity.class);
                                }
                                // A blank entry is sent as an empty mobilePhone and no extra is
                                // forwarded, so the next screen finds no phoneNum.
                                if (!TextUtils.isEmpty(phoneNum))
                                    intent.putExtra("phoneNum", phoneNum);
                                startActivity(intent);
                                // Finishing removes this step from the back stack before the next
                                // screen shows.
                                finish();
                            } else {
                                ToastUtil.show(bean.getResponseStatus().getMessage());
                            }
                        }
                    }
                });
    }
}
