/*
 * Collects a real name and an ID number, checks the number locally with IdCardValidator, then
 * posts both to the authentication endpoint. The two text watchers keep the submit button gray and
 * unclickable until both fields hold text. A response code of "00" starts a second request that
 * reloads the current user into App.userInfo, and App.currentStep then picks the next screen. A
 * rejection shows a dialog with the attempts left out of three. Each request shows a loading
 * indicator, and both its success and failure callbacks hide it.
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
import com.torsavo.boanjie.mine.RechargeActivity;
import com.torsavo.boanjie.model.CertificationBean;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.DeleteEditText;
import com.torsavo.boanjie.widget.dialog.DialogListener;
import com.torsavo.boanjie.widget.dialog.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证页面
 */

public class CertificationActivity extends BaseActivity implements View.OnClickListener {

    private DeleteEditText nameInput;
    private DeleteEditText idNumberInput;
    private Button submitButton;
    /**
     * Thin lines under the two inputs; they switch to the theme color while their field has focus
     * and back to the line color when it loses focus.
     */
    private View nameUnderline, idUnderline;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certification;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        setTitleText(R.string.real_name_certification);
        setLeftIcon(R.mipmap.closed);

        nameInput = (DeleteEditText) findViewById(R.id.et_name);
        idNumberInput = (DeleteEditText) findViewById(R.id.et_id_num);
        submitButton = (Button) findViewById(R.id.bt_register);

        nameUnderline = findViewById(R.id.v_name_line);
        idUnderline = findViewById(R.id.v_card_line);

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameUnderline.setBackgroundResource(R.color.colorTheme);
                } else {
                    nameUnderline.setBackgroundResource(R.color.line_color);
                }
            }
        });
        idNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    idUnderline.setBackgroundResource(R.color.colorTheme);
                } else {
                    idUnderline.setBackgroundResource(R.color.line_color);
                }
            }
        });

        // The button starts gray and unclickable because both fields are empty when the view is
        // built. Only the text watchers below turn it back on.
        submitButton.setOnClickListener(this);
        submitButton.setBackgroundResource(R.drawable.shape_gray_corner21);
        submitButton.setClickable(false);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The field just edited counts any character, while the other field is trimmed first.
            // For example, typing a name while the ID field holds only spaces keeps the button
            // disabled.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 &&
                        idNumberInput.getText().toString().trim().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                    submitButton.setClickable(false);
                }
            }
        });
        idNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Mirrors the name watcher with the roles swapped, so editing either field
            // re-evaluates the same two-field rule.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 &&
                        nameInput.getText().toString().trim().length() > 0) {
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
    protected void onPrepare() {

    }

    /**
     * Only the submit button registers this listener, so every click here means submit.
     */
    @Override
    public void onClick(View view) {
        submitCertification();
    }

    /**
     * Both values are trimmed before use. The name is not checked beyond the button's non-empty
     * rule, but an ID that fails validation only shows a toast and sends no request.
     */
    private void submitCertification() {
        String name = nameInput.getText().toString().trim();
        String idNumber = idNumberInput.getText().toString().trim();

        if (IdCardValidator.validateIdCard(idNumber)) {
            JSONObject object = new JSONObject();
            try {
                object.put("realName", name);
                object.put("certNo", idNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The indicator shown here is hidden as the first step of both callbacks, so it cannot
            // stay up after a response or a failure.
            showLoading(R.string.progress_in_certification);
            HttpClient.post(this, object.toString(),
                    "https://m.lending.example/rs/fundAccount/addAuthentication",
                    new ResponseCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            hideLoading();
                            ToastUtil.show(R.string.certification_error);
                        }

                        @Override
                        public void onSuccess(String result) {
                            hideLoading();
                            // An empty body or a null parse result ends the callback silently,
                            // leaving the page as it was with the button still enabled.
                            if (!TextUtils.isEmpty(result)) {
                                CertificationBean data = new Gson().fromJson(result, CertificationBean.class);
                                if (data != null) {
                                    // Success needs both the success flag and the status code
                                    // "00"; either one alone falls through to the failure-count
                                    // branch.
                                    if (data.isSuccess() && data.getResponseStatus().getCode().equals("00")) {
                                        // 实名认证成功，刷新用户信息
                                        refreshUserInfo();
                                    } else {
                                        // Three attempts are assumed per period. With a fail count
                                        // of 1, 3 − 1 = 2 and the message reports 2 tries left.
                                        // With a count of 3 or more the difference is 0 or
                                        // negative, and the out-of-attempts message is shown
                                        // instead.
                                        if (3 - data.getAuthenticationFailCount() > 0) {
                                            String msg = "您还有" + (3 - data.getAuthenticationFailCount()) + "次实名认证机会，" +
                                                    "请重新输入个人资料（如有问题请联系客服4000-123456）";
                                            showErrorDialog(msg);
                                        } else {
                                            showErrorDialog("今天您的认证次数已用完, 请明天再来认证\n如有问题请联系客服4000-123456");
                                        }
                                    }
                                }
                            }
                        }
                    });
        } else {
            ToastUtil.show(R.string.id_error_please_input_again);
        }
    }

    /**
     * 显示失败提示
     */
    private void showErrorDialog(String msg) {
        // A single OK button only dismisses the dialog, so the user stays on this page to re-enter
        // details. Touching outside does not close it, though the dialog is marked cancelable.
        new MessageDialog.BottomDialogBuilder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.certification_error))
                .setTitleSize(18)
                .setTitleColor(R.color.black)
                .setContent(msg)
                .setContentSize(14)
                .setContentColor(R.color.black)
                .setCanceledOnTouchOutside(false)
                .setSingleButtonText(getString(R.string.ok))
                .setSingleButtonColor(R.color.blue)
                .setSingleButton(true)
                .setSingleButtonListener(new DialogListener.DialogClickListener<MessageDialog>() {
                    @Override
                    public void onClick(MessageDialog dialog, View v) {
                        dialog.dismissDialog();
                    }
                })
                .build().showDialog();
    }

    /**
     * Shown only from step 4 of refreshUserInfo. The right (confirm) button opens recharge and
     * leaves this page, while the left (cancel) button just closes the dialog and keeps the user
     * here.
     */
    private void showSuccessDialog(String msg) {
        new MessageDialog.BottomDialogBuilder(this)
                .setCancelable(true)
                .setTitle("认证成功!")
                .setTitleSize(18)
                .setTitleColor(R.color.black)
                .setContent(msg)
                .setContentSize(14)
                .setContentColor(R.color.black)
                .setCanceledOnTouchOutside(false)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonColor(R.color.colorAccent)
                .setRightButtonText(getString(R.string.go_recharge))
                .setRightButtonColor(R.color.black)
                .setListener(new DialogListener<MessageDialog>() {
                    @Override
                    public void onConfirm(MessageDialog target, View view) {
                        openRecharge(target, view);
                    }

                    @Override
                    public void onCancel(MessageDialog target, View view) {
                        closeDialog(target, view);
                    }

                    public void closeDialog(MessageDialog dialog, View v) {
                        dialog.dismissDialog();
                    }

                    // Starts RechargeActivity before finishing this activity, so the recharge
                    // screen replaces this one, and then dismisses the dialog.
                    public void openRecharge(MessageDialog dialog, View w) {
                        startActivity(new Intent(CertificationActivity.this, RechargeActivity.class));
                        CertificationActivity.this.finish();
                        dialog.dismissDialog();
                    }
                })
                .build()
                .showDialog();
    }

    /**
     * 显示toast信息并结束当前页
     */
    private void finishWithMessage(String message) {
        // Used by steps 5 and 6, where certification ends the flow with a toast and no further
        // screen.
        ToastUtil.show(message);
        finish();
    }

    /**
     * 刷新用户信息，
     * 更新实名认证和银行卡绑定状态
     */
    private void refreshUserInfo() {
        // Runs only after a successful certification, posting an empty JSON object to reload the
        // user so that the updated certification and card-binding flags can be read.
        showLoading("数据刷新中...");
        HttpClient.post(this, "{}",
                "https://m.lending.example/rs/userAccount/queryCurrentUserInfo",
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        hideLoading();
                        ToastUtil.show("用户信息更新失败");
                    }

                    @Override
                    public void onSuccess(String result) {
                        hideLoading();
                        if (!TextUtils.isEmpty(result)) {
                            UserBean data = new Gson().fromJson(result, UserBean.class);
                            if (data != null) {
                                if (data.isSuccess() && data.getResponseStatus().getCode().equals("00")) {
                                    // App.userInfo must be replaced before the switch, because
                                    // step 2 reads its card-binding flag to decide where to go.
                                    App.userInfo = data.getUserInfo();
                                    // 根据当前流程跳转到相应的页面
                                    switch (App.currentStep) {
                                        // Steps 1 and 3 show a toast and go to bank-card binding.
                                        // Step 2 goes there only if the refreshed user has no
                                        // bound card, and without a toast. Step 4 keeps the page
                                        // open under the recharge prompt. Steps 5 and 6 toast and
                                        // close. Any other step value leaves the page open with no
                                        // message.
                                        case 1:
                                            ToastUtil.show(getString(R.string.certification_successfully));
                                            startActivity(new Intent(CertificationActivity.this,
                                                            BindBankCardActivity.class));
                                            CertificationActivity.this.finish();
                                            break;
                                        case 2:// 未绑卡时跳转至绑卡页面
                                            if (!App.userInfo.isIsBandCard()) {
                                                startActivity(new Intent(CertificationActivity.this,
                                                        BindBankCardActivity.class));
                                            }
                                            CertificationActivity.this.finish();
                                            break;
                                        case 3:// 跳转至绑卡页面
                                            ToastUtil.show(getString(R.string.certification_successfully));
                                            startActivity(new Intent(CertificationActivity.this,
                                                    BindBankCardActivity.class));
                                            CertificationActivity.this.finish();
                                            break;
                                        case 4:
                                            showSuccessDialog("温馨提示: 投资前需先进行充值!");
                                            break;
                                        case 5:
                                            finishWithMessage(getString(R.string.certification_successfully));
                                            break;
                                        case 6:
                                            finishWithMessage(getString(R.string.certification_successfully));
                                            break;
                                    }
                                } else {
                                    // The certification itself succeeded at this point; only the
                                    // reload of user data failed, so the page stays open.
                                    ToastUtil.show("用户信息更新失败");
                                }
                            }
                        }
                    }
                });
    }

}
