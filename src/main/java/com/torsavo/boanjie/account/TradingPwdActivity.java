/*
 * Lets the user set a six-character trading password by typing it twice. Text watchers enable the
 * sure button only while both fields hold non-space text, and a checkbox beside each field toggles
 * that field's visibility. On click, submitTradingPwd checks length and equality locally and posts
 * the new password. A successful reply chains into refreshUserAndShowSuccess, which re-fetches the
 * current user into App.userInfo and then shows a success dialog whose buttons close the screen. A
 * loading indicator is shown before each request and hidden in both of its callbacks.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.SetTradingPwdBean;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.DeleteEditText;
import com.torsavo.boanjie.widget.dialog.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TradingPwdActivity extends BaseActivity implements View.OnClickListener {

    //新交易密码,确认交易密码
    private DeleteEditText newPwdInput, confirmPwdInput;
    //确定按钮
    private Button sureButton;
    //提示对话框
    private CustomDialog tipDialog;

    //当前布局
    @Override
    protected int getLayoutId() {
        return R.layout.activity_trading_pwd;
    }

    //是否有Toolbar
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
        setTitleText(R.string.set_trading_pwd);
        setLeftIcon(R.mipmap.closed);

        TextView topTipView = (TextView) findViewById(R.id.tv_top);
        topTipView.setText("设置交易密码让资金更安全");

        newPwdInput = (DeleteEditText) findViewById(R.id.et_set_pwd);
        confirmPwdInput = (DeleteEditText) findViewById(R.id.et_set_pwd_again);
        sureButton = (Button) findViewById(R.id.bt_sure);
        sureButton.setBackgroundResource(R.drawable.shape_gray_corner21);

        // setOnClickListener makes the button clickable, so clickable(false) must come after it to
        // keep the button disabled until both fields have text.
        sureButton.setOnClickListener(this);
        sureButton.setClickable(false);

        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //输入改变时判断是否可确定
                if (editable.toString().trim().length() > 0 &&
                        confirmPwdInput.getText().toString().trim().length() > 0) {
                    // One character in each field is enough here, e.g. "1" and "2" enable the
                    // button. Length and match are only checked on submit.
                    sureButton.setClickable(true);
                    sureButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                } else {
                    sureButton.setClickable(false);
                    sureButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                }
            }
        });

        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //输入改变时判断是否可确定
                if (editable.toString().trim().length() > 0 &&
                        newPwdInput.getText().toString().trim().length() > 0) {
                    // Same test as the new-password watcher with the fields swapped, so the state
                    // is right whichever field changes last.
                    sureButton.setClickable(true);
                    sureButton.setBackgroundResource(R.drawable.shape_yellow_gradient_corner21);
                } else {
                    sureButton.setClickable(false);
                    sureButton.setBackgroundResource(R.drawable.shape_gray_corner21);
                }
            }
        });

        CheckBox newPwdShowHideCheckBox = (CheckBox) findViewById(R.id.cb_visible_set);
        //设置新密码是否可见
        newPwdShowHideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //光标位置保持在输入内容末尾
                newPwdInput.setSelection(TextUtils.isEmpty(newPwdInput.getText()) ? 0 : newPwdInput.length());
            }
        });
        // No listener call happens if the box is already unchecked, because setChecked only
        // notifies on a change.
        newPwdShowHideCheckBox.setChecked(false);
        //设置确认密码是否可见
        CheckBox confirmPwdShowHideCheckBox = (CheckBox) findViewById(R.id.cb_visible_confirm);
        confirmPwdShowHideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                confirmPwdInput.setSelection(TextUtils.isEmpty(confirmPwdInput.getText()) ? 0 : confirmPwdInput.length());
            }
        });
        confirmPwdShowHideCheckBox.setChecked(false);
    }

    @Override
    public void onClick(View view) {
        // Only the sure button is registered with this listener, so any click that arrives here
        // submits.
        submitTradingPwd();
    }

    //提交交易密码
    private void submitTradingPwd() {
        String newPwd = newPwdInput.getText().toString().trim();
        String confirmPwd = confirmPwdInput.getText().toString().trim();

        // Both trimmed values must be exactly six characters, e.g. "12345" or "1234567" shows the
        // rule toast. Only after that are they compared, so "123456" against "123457" gets the
        // mismatch toast instead.
        if (newPwd.length() != 6 || confirmPwd.length() != 6) {
            ToastUtil.show(R.string.set_trading_pwd_rule);
        } else {
            if (newPwd.equals(confirmPwd)) {
                JSONObject obj = new JSONObject();
                try {
                    // Only the new password is sent; the confirmation serves just the local
                    // equality check.
                    obj.put("tradersPw", newPwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both callbacks hide this indicator. On failure nothing else happens and the user
                // stays on the form.
                showLoading("设置中...");
                HttpClient.post(this, obj.toString(), "https://m.lender.example/rs/fundAccount/addTradersPw", new ResponseCallback() {
                    @Override
                    public void onFailure(Exception ex) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        hideLoading();
                        if (!TextUtils.isEmpty(data)) {
                            SetTradingPwdBean bean = new Gson().fromJson(data, SetTradingPwdBean.class);
                            if (bean != null) {
                                //设置成功刷新用户数据
                                if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                                    refreshUserAndShowSuccess();
                                } else {
                                    ToastUtil.show(bean.getResponseStatus().getMessage());
                                }
                            }
                        }
                    }
                });
            }
            else {
                ToastUtil.show("两次密码输入不一致,请您重新输入");
            }
        }
    }

    //成功后刷新用户信息,并显示
    private void refreshUserAndShowSuccess() {
        showLoading("数据刷新中...");
        // Posts an empty JSON object to fetch the current user. If this fails, a toast reports it,
        // although the earlier set call had already succeeded.
        HttpClient.post(this, "{}", "https://m.lender.example/rs/userAccount/queryCurrentUserInfo", new ResponseCallback() {
            @Override
            public void onFailure(Exception ex) {
                hideLoading();
                ToastUtil.show("用户信息更新失败");
            }

            @Override
            public void onSuccess(String data) {
                hideLoading();
                if (!TextUtils.isEmpty(data)) {
                    UserBean bean = new Gson().fromJson(data, UserBean.class);
                    if (bean != null) {
                        // On a non-success reply no dialog and no message appear, and the screen
                        // stays open.
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                            App.userInfo = bean.getUserInfo();

                            // Created once and kept in tipDialog, so a later success reuses the
                            // same dialog and its views.
                            if (tipDialog == null) {
                                tipDialog = new CustomDialog(TradingPwdActivity.this, R.style.dialog);
                            }

                            TextView titleTv = (TextView) tipDialog.findViewById(R.id.dia_title_tv);
                            TextView contentTv = (TextView) tipDialog.findViewById(R.id.dia_content_tv);
                            Button okBtn = (Button) tipDialog.findViewById(R.id.dia_ok_btn);
                            RelativeLayout cancelRl = (RelativeLayout) tipDialog.findViewById(R.id.dia_cancel_rl);

                            tipDialog.show();

                            titleTv.setText("恭喜您设置成功!");
                            contentTv.setText("现在您可以去购买理财产品了\n你可以先从每个人仅有一次购买\n机会的“新手标”开始哦！");
                            okBtn.setVisibility(View.VISIBLE);
                            okBtn.setText("确定");

                            // Both the OK button and the cancel area dismiss the dialog and finish
                            // the activity. The listeners are set again on every show, replacing
                            // earlier ones.
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (tipDialog != null) {
                                        tipDialog.dismiss();
                                        finish();
                                    }
                                }
                            });
                            cancelRl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (tipDialog != null) {
                                        tipDialog.dismiss();
                                        finish();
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
