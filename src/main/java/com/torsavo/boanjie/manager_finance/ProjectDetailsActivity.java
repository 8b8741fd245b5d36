/*
 * Shows one financing project's details, fetched by a POST request with the order id from the
 * launching intent. On a good response, bindDetail keeps the project bean and its financing order
 * in fields, sets hasDetail, and fills the rate, amount, progress and date views and the invest
 * button's state. The introduction, data, investment-record and invest clicks read those fields
 * only once hasDetail is set, and they all first require a logged-in user, else a login prompt is
 * shown. The calculator row opens a dialog that recomputes the expected earnings on each keystroke
 * from the order's rate and period.
 */
package com.torsavo.boanjie.manager_finance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.LoginStepOneActivity;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.ArithmeticUtils;
import com.torsavo.boanjie.util.SpanBuilder;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.model.FinancingOrderBean;
import com.torsavo.boanjie.model.ProjectDetailBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.dialog.DialogListener;
import com.torsavo.boanjie.widget.dialog.CalculatorDialog;
import com.torsavo.boanjie.widget.dialog.MessageDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView earningsRateView;
    private TextView deadlineView;
    private TextView remainingView;
    private TextView investorCountView;
    private TextView percentView;
    private TextView totalAmountView;
    private TextView startAmountView;
    private TextView modeView;
    private TextView interestView;
    private TextView dateView;
    private TextView investButton;
    private ProgressBar progressBar;
    private RelativeLayout calculatorRow;
    /**
     * Read from the "orderId" intent extra in initState and sent as the only field of the detail
     * request.
     */
    private String orderId;
    private ProjectDetailBean projectDetail;
    private FinancingOrderBean financingOrder;
    /**
     * Set to true only in bindDetail, once a response with a non-null financing order has been
     * stored; until then the click handlers skip every action that reads projectDetail or
     * financingOrder.
     */
    private boolean hasDetail = false;
    /**
     * Replaced by a new dialog on each tap of the calculator row.
     */
    private CalculatorDialog calculatorDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_details;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initState(Bundle savedInstanceState) {
        orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void loadData() {
        requestDetail();
    }

    @Override
    protected void initView() {
        setTitleText(R.string.project_detail);
        setLeftIcon(R.mipmap.back_black);

        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);

        this.earningsRateView = (TextView) findViewById(R.id.tv_earnings_rate);
        this.deadlineView = (TextView) findViewById(R.id.tv_project_deadline);
        this.remainingView = (TextView) findViewById(R.id.tv_remaining_can_be_cast);
        this.investorCountView = (TextView) findViewById(R.id.tv_num_of_investment);
        this.percentView = (TextView) findViewById(R.id.tv_percent);

        this.totalAmountView = (TextView) findViewById(R.id.tv_value_total_amount_of_borrowing);
        this.startAmountView = (TextView) findViewById(R.id.tv_value_start_investment_amount);
        this.modeView = (TextView) findViewById(R.id.tv_value_mode);
        this.interestView = (TextView) findViewById(R.id.tv_value_interest_of_time);
        this.dateView = (TextView) findViewById(R.id.tv_value_on_the_time);

        calculatorRow = (RelativeLayout) findViewById(R.id.calculators_rv);

        calculatorRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calculator needs the order's rate and period, so taps before the details
                // arrive are ignored.
                if (financingOrder == null) {
                    return;
                }

                //点击计算器按钮展示dialog
                calculatorDialog = new CalculatorDialog(ProjectDetailsActivity.this, R.style.dialog);
                calculatorDialog.show();
                calculatorDialog.setCanceledOnTouchOutside(false);

                final TextView will_get_tv = (TextView) calculatorDialog.findViewById(R.id.will_get_tv);
                //预期年化收益率
                final TextView profit_tv = (TextView) calculatorDialog.findViewById(R.id.profit_tv);
                //投资期限
                final TextView bid_time_tv = (TextView) calculatorDialog.findViewById(R.id.bid_time_tv);
                final EditText money_et = (EditText) calculatorDialog.findViewById(R.id.money_et);
                ImageView dial_iv = (ImageView) calculatorDialog.findViewById(R.id.cancel_iv);

                // The investment period is shown in days.
                bid_time_tv.setText("投资期限：" + financingOrder.getInvestPeriod() + "天");
                // The stored lend rate is multiplied by 100 so that it can be shown as a
                // percentage.
                profit_tv.setText("预期年化收益率：" + AmountFormatter.format(financingOrder.getLendRate() * 100, 1) + "%");

                // Before any amount is typed, the expected earnings read 0.
                will_get_tv.setText(SpanBuilder.from("产品预期收益：").setForegroundColor(Color.parseColor("#454545")).append("0").setForegroundColor(Color.parseColor("#F96800")).append("元")
                        .setForegroundColor(Color.parseColor("#454545")).create());

                money_et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Blank text, a lone "." and a lone "0" show 0. Any other text goes to
                        // parseDouble.
                        if (!money_et.getText().toString().equals("0") && !money_et.getText().toString().trim().replace(".", "").equals("")) {
                            double mon = Double.parseDouble(money_et.getText().toString().trim());
                            // Simple interest over the period: amount × annual rate / 365 × days;
                            // for example 10000 at a rate of 0.08 for 90 days gives 800 / 365 × 90
                            // ≈ 197.26.
                            double expect_mon = mon * financingOrder.getLendRate() / 365 * financingOrder.getInvestPeriod();

                            will_get_tv.setText(SpanBuilder.from("产品预期收益：")
                                    .setForegroundColor(Color.parseColor("#454545"))
                                    .append(AmountFormatter.format(expect_mon, 2))
                                    .setForegroundColor(Color.parseColor("#F96800"))
                                    .append("元")
                                    .setForegroundColor(Color.parseColor("#454545"))
                                    .create());

                        } else {
                            will_get_tv.setText(SpanBuilder.from("产品预期收益：")
                                    .setForegroundColor(Color.parseColor("#454545"))
                                    .append("0")
                                    .setForegroundColor(Color.parseColor("#F96800"))
                                    .append("元")
                                    .setForegroundColor(Color.parseColor("#454545"))
                                    .create());

                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                dial_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close icon is the dialog's exit, since
                        // setCanceledOnTouchOutside(false) stops touches outside it from closing
                        // it.
                        calculatorDialog.dismiss();
                    }
                });
            }
        });


        findViewById(R.id.bt_compact).setVisibility(View.GONE);

        investButton = (TextView) findViewById(R.id.bt_right_invest);
        investButton.setOnClickListener(this);

        RelativeLayout rlProjectIntroduce = (RelativeLayout) findViewById(R.id.rl_project_introduce);
        RelativeLayout rlDataAndImg = (RelativeLayout) findViewById(R.id.rl_data_and_img);
        RelativeLayout rlSafetyGuarantee = (RelativeLayout) findViewById(R.id.rl_safety_guarantee);
        RelativeLayout rlInvestRecord = (RelativeLayout) findViewById(R.id.rl_invest_record);

        rlProjectIntroduce.setOnClickListener(this);
        rlDataAndImg.setOnClickListener(this);
        rlSafetyGuarantee.setOnClickListener(this);
        rlInvestRecord.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view routed to this handler, including the safety page and the invest button,
        // needs a logged-in user; with App.userInfo null, only the login dialog appears.
        if (App.userInfo == null) {
            // 没有登录
            showLoginDialog();
        } else {
            switch (v.getId()) {
                case R.id.rl_project_introduce:
                    // Taps made before the details have loaded do nothing, because the page
                    // address needs the order id and the subject name.
                    if (hasDetail) {
                        Html5Activity.start(this, String.format("https://m.lending.example/item-details.html?orderid=%s&dname=%s",
                                financingOrder.getOrderId(), projectDetail.getSecondHandCarInfo().getSubjectName()),
                                getString(R.string.project_introduce));
                    }
                    break;
                case R.id.rl_data_and_img:
                    if (hasDetail) {
                        Html5Activity.start(this, String.format("https://m.lending.example/dataPicture.html?orderid=%s&dname=%s",
                                financingOrder.getOrderId(), projectDetail.getSecondHandCarInfo().getSubjectName()),
                                getString(R.string.data_and_img));
                    }
                    break;
                case R.id.rl_safety_guarantee:
                    // The safety page is static, so it opens whether or not the details have
                    // loaded.
                    Html5Activity.start(this, "https://m.lending.example/safety.html", getString(R.string.safety_guarantee));
                    break;
                case R.id.rl_invest_record:
                    if (hasDetail) {
                        InvestRecordActivity.start(this, financingOrder.getOrderId());
                    }
                    break;
                case R.id.bt_right_invest:

                    // InvestActivity is started even without details; in that case the intent
                    // carries no "bundle" extra, and otherwise the bundle holds the order under
                    // PRO_DETAILS and the subject name under SUBJECT_NAME.
                    Intent intent = new Intent(this, InvestActivity.class);
                    Bundle bundle = new Bundle();
                    if (hasDetail) {
                        bundle.putSerializable("PRO_DETAILS", financingOrder);
                        bundle.putSerializable("SUBJECT_NAME", projectDetail.getSecondHandCarInfo().getSubjectName());
                        intent.putExtra("bundle", bundle);
                    }

                    startActivity(intent);
                    break;

            }

        }

    }

    /**
     * Builds a bottom dialog that cannot be closed by back or by touching outside it; confirm
     * opens the login screen, and cancel only closes the dialog.
     */
    private void showLoginDialog() {

        new MessageDialog.BottomDialogBuilder(this)
                .setCancelable(false)
                .setTitleSize(18)
                .setTitle("请先登录")
                .setTitleColor(R.color.black)
                .setContentSize(14)
                .setCanceledOnTouchOutside(false)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonColor(R.color.blue)
                .setRightButtonText(getString(R.string.ensure))
                .setRightButtonColor(R.color.blue)
                .setListener(new DialogListener<MessageDialog>() {
                    @Override
                    public void onConfirm(MessageDialog builder, View view) {
                        goToLogin(builder, view);
                    }

                    @Override
                    public void onCancel(MessageDialog builder, View view) {
                        dismissDialog(builder, view);
                    }

                    public void dismissDialog(MessageDialog builder, View view) {
                        builder.dismiss();
                    }

                    public void goToLogin(MessageDialog builder, View view) {

                        // The login screen is started first and the dialog is dismissed
                        // afterwards, so the dialog closes on both buttons.
                        Intent intent = new Intent(ProjectDetailsActivity.this, LoginStepOneActivity.class);
                        startActivity(intent);

                        builder.dismiss();

                    }
                }).build().show();
    }

    private void requestDetail() {

        JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading indicator is hidden again on both outcomes; a network failure shows nothing
        // else to the user.
        showLoading(R.string.progress_data_in_loading);

        HttpClient.post(this, object.toString(), "https://m.lending.example/rs/financing/queryDetail", new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideLoading();
            }

            @Override
            public void onSuccess(String responseInfo) {
                hideLoading();

                if (!TextUtils.isEmpty(responseInfo)) {
                    ProjectDetailBean response = new Gson().fromJson(responseInfo, ProjectDetailBean.class);
                    if (response != null) {
                        // Details are bound only when the success flag is set and the status code
                        // is "00"; any other response shows the server's message and leaves the
                        // screen as it was.
                        if (response.isSuccess() && response.getResponseStatus().getCode().equals("00")) {
                            bindDetail(response);

                        } else {
                            ToastUtil.show(response.getResponseStatus().getMessage());
                        }
                    }
                }

            }
        });
    }

    /**
     * Does nothing when the bean or its financing order is null, which also leaves hasDetail
     * false.
     */
    private void bindDetail(ProjectDetailBean bean) {

        if (bean != null) {
            FinancingOrderBean order = bean.getFinancingOrder();
            if (order != null) {

                hasDetail = true;

                this.projectDetail = bean;
                this.financingOrder = order;

                // The base rate is scaled by 100 and shown as a percentage.
                String baseRate = AmountFormatter.format(order.getBaseRate() * 100, 1) + "%";

                String activityRate = "";
                // The subject type selects the bonus rate: type 2 uses the activity rate and type
                // 3 the novice rate, while type 1 and any other type leave it empty.
                if (order.getSubjectType() == 1) {

                } else if (order.getSubjectType() == 2) {
                    activityRate = AmountFormatter.format(order.getActivityRate() * 100, 1);
                } else if (order.getSubjectType() == 3) {
                    activityRate = AmountFormatter.format(order.getNoviceRate() * 100, 1);
                }

                // A bonus that formats as "0.0", or an empty one, is dropped; any other value
                // becomes a suffix such as "+1.0%" after the base rate.
                if (activityRate.equals("0.0") || TextUtils.isEmpty(activityRate)) {
                    activityRate = "";
                } else {
                    activityRate = "+" + activityRate + "%";
                }
                // Base rate and bonus share one text view but get different size proportions.
                CharSequence rateSp = SpanBuilder.from(baseRate).setProportion(1.5f).append(activityRate).setProportion(0.6f).create();

                earningsRateView.setText(rateSp);

                DecimalFormat df = new DecimalFormat("###,###,##0.00");

                String totalAmount = df.format(order.getTotalMoney()) + "元";
                totalAmountView.setText(totalAmount);

                String deadline = order.getInvestPeriod() + "天";
                deadlineView.setText(deadline);

                // The amount still open is total minus current, for example 100000 − 35000 =
                // "65,000.00元".
                String remaining = df.format(ArithmeticUtils.subtract(order.getTotalMoney(),
                        order.getCurrentMoney())) + "元";
                remainingView.setText(remaining);

                String investorCount = order.getTotalInvester() + "人已投";
                investorCountView.setText(investorCount);

                // The funded share is current / total, shown as a percentage: 35000 / 100000 gives
                // 0.35, shown as 35 with a "%" sign.
                Double fundedShare = ArithmeticUtils.divide(order.getCurrentMoney(),
                        order.getTotalMoney());
                String percent = AmountFormatter.format(fundedShare * 100) + "%";
                percentView.setText(percent);

                // The starting amount, repayment mode and interest start are fixed texts, not
                // taken from the response.
                String startAmount = "100元";
                startAmountView.setText(startAmount);

                String mode = "一次性还本付息";
                modeView.setText(mode);

                String interest = "募集完成后起息";
                interestView.setText(interest);

                // createTime is read as milliseconds since the epoch and shown as year.month.day
                // in the device's default locale.
                String date = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                        .format(new Date(order.getCreateTime()));
                dateView.setText(date);

                progressBar.setMax(100);
                // Maps the funded share onto the range 8 to 100 as share × 92 + 8, for example 0.5
                // → 46 → 54; parseInt needs the formatter to return a whole-number string here.
                int progress = Integer.parseInt(AmountFormatter.format(ArithmeticUtils.multiply(ArithmeticUtils
                        .divide(order.getCurrentMoney(), order.getTotalMoney()), 92))) + 8;
                // A result of exactly 8 means the share rounded to nothing, so the bar is shown
                // empty instead of at its minimum of 8.
                if (progress == 8) {
                    progressBar.setProgress(0);
                } else {
                    progressBar.setProgress(progress);
                }

                // Only order status 5 enables the button; any other status greys the text, makes
                // the button non-clickable and shows the full-range label.
                if (order.getOrderStatus() == 5) {
                    investButton.setBackgroundResource(R.drawable.shape_yellow2);
                    investButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                    investButton.setClickable(true);
                    investButton.setText(R.string.right_invest);
                } else {
                    investButton.setBackgroundResource(R.drawable.shape_yellow2);
                    investButton.setTextColor(ContextCompat.getColor(this, R.color.gray));
                    investButton.setClickable(false);
                    investButton.setText(R.string.full_range);
                }

            }
        }
    }
}
