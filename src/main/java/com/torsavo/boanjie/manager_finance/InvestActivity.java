/*
 * Runs the invest flow for one financing order passed in the launching intent. The user types an
 * amount, may pick a welfare item in ChooseMyWelfareActivity, reviews a bottom-sheet summary and
 * enters a trading password. Confirming starts a fixed chain, checkTradingPwd then createOrder
 * then payOrder, each started only from the previous success callback, and ends in a success or
 * failure dialog. The fields welfareType, welfareId and discount are shared by onActivityResult,
 * the amount watcher, submitInvest and createOrder, and hasAmount gates the welfare chooser.
 */
package com.torsavo.boanjie.manager_finance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.BindBankCardActivity;
import com.torsavo.boanjie.account.CertificationActivity;
import com.torsavo.boanjie.account.ChooseMyWelfareActivity;
import com.torsavo.boanjie.account.TradingPwdActivity;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.ArithmeticUtils;
import com.torsavo.boanjie.util.SpanBuilder;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.mine.RechargeActivity;
import com.torsavo.boanjie.model.CheckTradingPwdBean;
import com.torsavo.boanjie.model.CreateOrderBean;
import com.torsavo.boanjie.model.FinancingOrderBean;
import com.torsavo.boanjie.model.InvestResultBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.dialog.DialogListener;
import com.torsavo.boanjie.widget.dialog.MessageDialog;
import com.torsavo.boanjie.widget.keyboard.PasswordKeyboard;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestActivity extends BaseActivity implements View.OnClickListener, PasswordKeyboard.OnPasswordListener {
    /**
     * Order read from the intent in initData; it supplies the rate, period in days, total and
     * already raised money, order id and subject type used across this screen.
     */
    private FinancingOrderBean financingOrder;
    private TextView purchaseAmountView;
    private TextView discountView;
    private TextView payableView;
    private EditText amountInput;
    private TextView welfareStatusView;
    private TextView expectedReturnView;
    /**
     * Controls the confirmation sheet: it starts hidden, only submitInvest expands it after
     * validation, and the close button, the confirm button or back hide it again.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * Id returned by the welfare chooser; createOrder sends it as redPacketsId when welfareType is
     * 1 or as interestRateId when it is 2, and leaves it out at 0.
     */
    private long welfareId = 0;
    private int welfareType = 0; // 0-未选择福利包 1-选择红包 2-选择加息券
    /**
     * Set by the amount watcher; the welfare chooser opens only while it is true.
     */
    private boolean hasAmount = false;  // 记录是否输入金额
    /**
     * Value returned with a red packet; it is subtracted from the amount only while welfareType is
     * 1, so an old value is ignored once the type is reset to 0.
     */
    private double discount = 0;    // 红包金额
    private TextView availableAmountView;

    /**
     * Product name from the intent bundle, shown as the order's name line.
     */
    private String subjectName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invest;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // initView reads financingOrder and subjectName, so the launching intent must carry a
        // "bundle" extra holding a "PRO_DETAILS" entry; without them these reads or initView fail
        // with a NullPointerException.
        financingOrder = (FinancingOrderBean) bundle.getSerializable("PRO_DETAILS");
        subjectName = bundle.getString("SUBJECT_NAME");
    }

    @Override
    protected void initView() {
        setTitleText(R.string.invest);
        setLeftIcon(R.mipmap.back_black);

        TextView productName = (TextView) findViewById(R.id.tv_product_name);
        TextView annualizedReturn = (TextView) findViewById(R.id.tv_annualized_return);
        TextView deadline = (TextView) findViewById(R.id.tv_project_deadline);
        TextView leadTo = (TextView) findViewById(R.id.tv_value_lead_to);
        TextView canCastAmount = (TextView) findViewById(R.id.tv_value_can_cast_the_amount);

        amountInput = (EditText) findViewById(R.id.et_amount_of_investment);
        welfareStatusView = (TextView) findViewById(R.id.tv_welfare_statue);
        welfareStatusView.setText("请输入金额,选择你的福利");
        RelativeLayout useWelfare = (RelativeLayout) findViewById(R.id.rl_use_welfare);
        expectedReturnView = (TextView) findViewById(R.id.tv_value_expected_return);
        expectedReturnView.setText("0.00元");
        findViewById(R.id.bt_recharge).setOnClickListener(this);
        availableAmountView = (TextView) findViewById(R.id.tv_value_available_amount);
        // 可用余额
        if (App.userInfo != null) {
            // The pattern groups thousands and keeps two decimals, so 1234.5 shows as "1,234.50";
            // a zero balance gives exactly "0.00", which selects the two-colour text with the gray
            // recharge hint appended at proportion 0.8.
            DecimalFormat format = new DecimalFormat("###,###,##0.00");
            String balance = format.format(App.userInfo.getBalanceMoney());
            if (balance.equals("0.00")) {
                availableAmountView.setText(SpanBuilder.from(balance + "元")
                        .setForegroundColor(ContextCompat.getColor(this, R.color.black))
                        .append("(先充值再投资)").setProportion(0.8f)
                        .setForegroundColor(ContextCompat.getColor(this, R.color.gray)).create());
            } else {
                availableAmountView.setText(balance + "元");
            }
        }

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Dots are stripped before the length test, so "." alone counts as no amount and
                // never reaches parseDouble, while "1." counts and parses as 1.0.
                hasAmount = s.toString().trim().replace(".", "").length() > 0;
                if (hasAmount) {
                    // Expected return is simple daily interest, amount × lendRate / 365 ×
                    // investPeriod; for 10000 at 0.08 over 90 days that is 800 / 365 × 90 ≈
                    // 197.26, passed to AmountFormatter with 2 decimals requested.
                    double amount = Double.parseDouble(s.toString().trim());
                    double days = financingOrder.getInvestPeriod();
                    String result = AmountFormatter.format(amount * financingOrder.getLendRate() / 365.0 * days, 2);
                    expectedReturnView.setText(result + "元");
                } else {
                    expectedReturnView.setText("0.00元");
                }

                // Every edit resets welfareType to 0, so a red packet or coupon picked for an
                // earlier amount is neither subtracted nor sent until the user chooses again, and
                // the label goes back to its prompt text and colour.
                welfareStatusView.setText("选择你的福利");
                welfareStatusView.setTextColor(Color.parseColor("#dedede"));
                welfareType = 0;
            }
        });

        String tip = "";
        // Each of the three handled subject types shows lendRate × 100 with a percent sign, e.g.
        // 0.085 gives 8.5 before formatting; any other type leaves tip empty, and the setText
        // after the branches shows the result for every type.
        if (financingOrder.getSubjectType() == 1) {
            tip = AmountFormatter.format(ArithmeticUtils.multiply(financingOrder.getLendRate(), 100), 2) + "%";
            annualizedReturn.setText(tip);
        } else if (financingOrder.getSubjectType() == 2) {
            tip = AmountFormatter.format(ArithmeticUtils.multiply(financingOrder.getLendRate(), 100), 2) + "%";
        } else if (financingOrder.getSubjectType() == 3) {
            tip = AmountFormatter.format(ArithmeticUtils.multiply(financingOrder.getLendRate(), 100), 2) + "%";
        }
        annualizedReturn.setText(tip);
        productName.setText(subjectName);
        deadline.setText(financingOrder.getInvestPeriod() + "天");
        leadTo.setText(R.string.to_account_balance);
        // The investable amount is the order's total minus what is already raised, e.g. 100000 −
        // 60000 = 40000; submitInvest checks the typed amount against the same difference.
        String amount = AmountFormatter.format(ArithmeticUtils.subtract(financingOrder.getTotalMoney(),
                financingOrder.getCurrentMoney()), 2);
        canCastAmount.setText(amount + "元");

        useWelfare.setOnClickListener(this);

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        bottomSheetBehavior = BottomSheetBehavior.from(coordinatorLayout.findViewById(R.id.bottom_sheet));
        // Starting hidden keeps the summary out of view until submitInvest fills it in and expands
        // it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // 金额输入框只在底部弹窗隐藏时可获取焦点
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    amountInput.setFocusableInTouchMode(true);
                    amountInput.setFocusable(true);
                    amountInput.requestFocus();
                } else {
                    // Every state other than hidden, including dragging and settling, locks the
                    // field, so the amount cannot change while the summary can be seen.
                    amountInput.setFocusable(false);
                    amountInput.setFocusableInTouchMode(false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The invest button only validates and opens the summary; payment starts from the sheet's
        // confirm button, which is looked up inside the coordinator layout.
        findViewById(R.id.bt_sure_invest).setOnClickListener(this);
        coordinatorLayout.findViewById(R.id.bt_confirm_payment).setOnClickListener(this);

        purchaseAmountView = (TextView) findViewById(R.id.tv_value_purchase_amount);
        discountView = (TextView) findViewById(R.id.tv_value_discount);
        payableView = (TextView) findViewById(R.id.tv_value_balance_payable);

        ImageView close = (ImageView) findViewById(R.id.img_close);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_recharge:  // 充值
                goRecharge();
                break;
            case R.id.rl_use_welfare:
                if (hasAmount) {
                    Intent intent = new Intent(this, ChooseMyWelfareActivity.class);
                    intent.putExtra("ORDER_ID", financingOrder.getOrderId());
                    // The chooser gets the order id and the amount cut to an int, e.g. 1000.75 is
                    // sent as 1000; its result comes back through onActivityResult under request
                    // code 200.
                    intent.putExtra("AMOUNT", (int) Double.parseDouble(amountInput.getText().toString().trim()));
                    startActivityForResult(intent, 200);
                } else {
                    ToastUtil.show(R.string.please_input_your_invest_amount);
                }
                break;

            case R.id.bt_sure_invest:
                submitInvest();
                break;
            case R.id.img_close:
                hideSheet(bottomSheetBehavior);
                break;
            case R.id.bt_confirm_payment:
                // The sheet is hidden before the password keyboard appears, and reaching the
                // hidden state makes the amount field focusable again through the sheet callback.
                hideSheet(bottomSheetBehavior);
                showKeyboard();
                break;
            default:
        }
    }

    // 充值
    private void goRecharge() {
        // Sends the user to the first unmet step, checked in this order: identity verification,
        // then bank card binding, then the recharge screen. currentStep is set to 3 before any of
        // them, and nothing happens without userInfo.
        if (App.userInfo != null) {
            App.currentStep = 3;
            if (!App.userInfo.isIsIdentityVerified()) {
                startActivity(new Intent(this, CertificationActivity.class));
            } else if (!App.userInfo.isIsBandCard()) {
                startActivity(new Intent(this, BindBankCardActivity.class));
            } else {
                startActivity(new Intent(this, RechargeActivity.class));
            }
        }
    }

    // 显示密码键盘
    private void showKeyboard() {
        // This activity is the keyboard's listener, so the entered password arrives in
        // onPasswordComplete.
        PasswordKeyboard mPasswordKeyboard = new PasswordKeyboard(this, this);
        Rect rect = new Rect();
        //下面的可见区域高度
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //获取全屏的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        // The y offset is the decor height minus the bottom of the visible frame, e.g. 1920 − 1800
        // = 120, which lifts the keyboard above the part of the window outside the visible area.
        mPasswordKeyboard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, screenHeight - rect.bottom);
    }

    @Override
    public void onBackPressed() {

        // Back first closes an expanded summary sheet; only when the sheet is not expanded does
        // the activity handle back as usual.
        if ( bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Hides the sheet only from STATE_EXPANDED; any other state, such as collapsed or settling, is
     * left as it is.
     */
    private void hideSheet(BottomSheetBehavior behavior) {
        int state = behavior.getState();
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPasswordComplete(String password, boolean isPwd) {
        // Only a completed entry with isPwd true starts verification; otherwise no request is
        // sent.
        if (isPwd) {
            checkTradingPwd(password);
        }
    }

    /**
     * Checks run in a fixed order: identity, trading password binding, a non-empty amount, the
     * investable remainder, then the available balance. The first failure redirects or shows a
     * toast, and the sheet stays hidden.
     */
    private void submitInvest() {
        String amount = amountInput.getText().toString().trim();    // 投资金额
        String couponsMoney = discountView.getText().toString().trim();
        String balance = payableView.getText().toString().trim();

        if (!App.userInfo.isIsIdentityVerified()) {
            // Both redirects here set currentStep 4, while goRecharge uses 3.
            App.currentStep = 4;
            startActivity(new Intent(this, CertificationActivity.class));
        } else if (!App.userInfo.isIsTradersPwBinded()) {
            App.currentStep = 4;
            startActivity(new Intent(this, TradingPwdActivity.class));
        } else {
            // As in the watcher, dots are removed before the emptiness test, so "." alone is
            // treated as missing rather than parsed.
            if (TextUtils.isEmpty(amount.replace(".", ""))) {
                ToastUtil.show(R.string.please_input_your_invest_amount);
            } else {
                if (Double.parseDouble(amount) > ArithmeticUtils.subtract(financingOrder.getTotalMoney(), financingOrder.getCurrentMoney())) {
                    ToastUtil.show(R.string.invest_amount_can_not_great_than_biao_amount);
                } else {
                    if (Double.parseDouble(amount) > App.userInfo.getBalanceMoney()) {
                        ToastUtil.show("余额不足,请先充值");
                    } else {
                        // With welfareType 1 the payable line is amount minus discount, e.g. 1000
                        // − 20 = 980.00; with a coupon or no welfare it equals the typed amount
                        // and the discount line shows zero.
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        purchaseAmountView.setText(amount + "元");
                        if (welfareType == 1) {
                            discountView.setText(AmountFormatter.format(discount, 2) + "元");
                        } else {
                            discountView.setText("0.00元");
                        }

                        if (welfareType == 1) {
                            String payable = AmountFormatter.format(ArithmeticUtils.subtract(Double.parseDouble(amount), discount), 2);
                            payableView.setText(payable + "元");
                        } else {
                            payableView.setText(amount + "元");
                        }
                    }
                }
            }
        }
    }

    /**
     * First of the three chained requests; only a reply with isSuccess, code "00" and
     * isIsTrueTradersPw true goes on to createOrder. A successful reply reporting a wrong password
     * ends the chain without a toast, and a failed status shows the server's message.
     */
    private void checkTradingPwd(String pwd) {
        JSONObject object = new JSONObject();
        try {
            object.put("tradersPw", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading(R.string.progress_in_check_trading_pwd);
        HttpClient.post(this, object.toString(), "https://m.finance-app.example/rs/fundAccount/checkTradersPw", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideLoading();
            }

            @Override
            public void onSuccess(String s) {
                hideLoading();
                if (!TextUtils.isEmpty(s)) {
                    CheckTradingPwdBean mStandardBean = new Gson().fromJson(s, CheckTradingPwdBean.class);
                    if (mStandardBean != null) {
                        if (mStandardBean.isSuccess() && mStandardBean.getResponseStatus().getCode().equals("00")) {
                            if (mStandardBean.isIsTrueTradersPw()) {
                                createOrder();
                            }
                        } else {
                            ToastUtil.show(mStandardBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });

    }

    private void createOrder() {
        // With a red packet the posted total is the amount minus discount, formatted without
        // grouping to two decimals, e.g. "1000.5" with discount 20 becomes "980.50"; otherwise the
        // typed text is sent unchanged.
        String formatStr = "############0.00";
        String amount = amountInput.getText().toString().trim();
        if (welfareType == 1) {
            DecimalFormat df = new DecimalFormat(formatStr);
            amount = df.format(ArithmeticUtils.subtract(Double.parseDouble(amount), discount));
        }
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", financingOrder.getOrderId());
            object.put("totalMoney", amount);
            // At most one welfare id is sent, under a key chosen by welfareType; type 0 sends
            // neither.
            if (welfareType == 1) {
                object.put("redPacketsId", welfareId);
            } else if (welfareType == 2){
                object.put("interestRateId", welfareId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showLoading(R.string.progress_in_create_order);
        HttpClient.post(this, object.toString(), "https://m.finance-app.example/rs/investOrder/createInvestOrder", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideLoading();
            }

            @Override
            public void onSuccess(String s) {
                hideLoading();

                if (!TextUtils.isEmpty(s)) {
                    CreateOrderBean mStandardBean = new Gson().fromJson(s, CreateOrderBean.class);
                    if (mStandardBean != null) {
                        // On success with a non-empty order code, the pay code from the same reply
                        // goes to payOrder; a failed status shows the server's message.
                        if (mStandardBean.isSuccess() && mStandardBean.getResponseStatus().getCode().equals("00")) {
                            if (!TextUtils.isEmpty(mStandardBean.getOrderCode())) {
                                payOrder(mStandardBean.getPayCode());
                            }
                        } else {
                            ToastUtil.show(mStandardBean.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Last request of the chain. A successful reply with code "00" shows the success dialog and
     * any other parsed reply shows the failure dialog, while an empty reply or a transport failure
     * only hides progress.
     */
    private void payOrder(String payCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("payCode", payCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showLoading(R.string.progress_in_pay_order);
        HttpClient.post(this, object.toString(), "https://m.finance-app.example/rs/payorder/payBlance", new ResponseCallback() {

            @Override
            public void onFailure(Exception e) {
                hideLoading();
            }

            @Override
            public void onSuccess(String s) {
                hideLoading();
                if (!TextUtils.isEmpty(s)) {
                    InvestResultBean mStandardBean = new Gson().fromJson(s, InvestResultBean.class);
                    if (mStandardBean != null) {
                        if (mStandardBean.isSuccess() && mStandardBean.getResponseStatus().getCode().equals("00")) {
                            showSuccessDialog(1);
                        } else {
                            showFailDialog();
                        }

                    }
                }
            }
        });
    }

    /**
     * Touching outside does not close this dialog; its single button opens HomeActivity with extra
     * "tab" set to 1 and then dismisses the dialog.
     */
    private void showSuccessDialog(int type) {
        String title = getString(R.string.invest_success);
        String tip = getString(R.string.can_read_in_invest_record);
        String right = getString(R.string.ok);
        new MessageDialog.BottomDialogBuilder(this)
                .setCancelable(true)
                .setTitle(title)
                .setTitleSize(18)
                .setTitleColor(R.color.black)
                .setContent(tip)
                .setContentSize(14)
                .setContentColor(R.color.black)
                .setSingleButton(true)
                .setSingleButtonText(right)
                .setButtonTextSize(18)
                .setSingleButtonColor(R.color.blue)
                .setCanceledOnTouchOutside(false)
                .setSingleButtonListener(new DialogListener.DialogClickListener<MessageDialog>() {
                    @Override
                    public void onClick(MessageDialog dialog, View v) {
                        Intent intent = new Intent(InvestActivity.this, HomeActivity.class);
                        intent.putExtra("tab", 1);
                        startActivity(intent);
                        dialog.dismissDialog();

                    }
                }).build().showDialog();
    }

    /**
     * Confirm opens the dialer with the number from the CALL_PHONE string and leaves the dialog
     * open; cancel only dismisses it.
     */
    private void showFailDialog() {
        String title = getString(R.string.invest_failed);
        String tip = getString(R.string.if_question_please_make_call);
        String dialog_left = getString(R.string.cancel);
        String dialog_right = getString(R.string.call);

        new MessageDialog.BottomDialogBuilder(this)
                .setCancelable(true)
                .setTitle(title)
                .setTitleColor(R.color.black)
                .setTitleSize(18)
                .setContent(tip)
                .setContentSize(14)
                .setContentColor(R.color.black)
                .setButtonTextSize(18)
                .setLeftButtonColor(R.color.blue)
                .setLeftButtonText(dialog_left)
                .setRightButtonColor(R.color.blue)
                .setRightButtonText(dialog_right)
                .setListener(new DialogListener<MessageDialog>() {
                    @Override
                    public void onConfirm(MessageDialog dialog, View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.CALL_PHONE)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel(MessageDialog dialog, View v) {
                        dialog.dismissDialog();
                    }
                }).build().showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code 200 used for the welfare chooser. The reply gives the label
        // text, id, type and discount, which submitInvest and createOrder use until the amount is
        // edited again.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            String tip = data.getStringExtra("tip");
            welfareStatusView.setText(tip);
            welfareId = data.getLongExtra("welfareId", 0);
            welfareType = data.getIntExtra("type", 0);
            discount = data.getDoubleExtra("discount", 0);
            welfareStatusView.setTextColor(Color.BLACK);
        }
    }

    @Override
    protected void onResume() {
        // Repeats the balance formatting from initView on every resume, so a balance changed in
        // App.userInfo while another screen was in front is shown when the user comes back.
        super.onResume();
        // 可用余额
        if (App.userInfo != null) {
            DecimalFormat format = new DecimalFormat("###,###,##0.00");
            String balance = format.format(App.userInfo.getBalanceMoney());
            if (balance.equals("0.00")) {
                availableAmountView.setText(SpanBuilder.from(balance + "元")
                        .setForegroundColor(ContextCompat.getColor(this, R.color.black))
                        .append("(先充值再投资)").setProportion(0.8f)
                        .setForegroundColor(ContextCompat.getColor(this, R.color.gray)).create());
            } else {
                availableAmountView.setText(balance + "元");
            }
        }
    }
}
