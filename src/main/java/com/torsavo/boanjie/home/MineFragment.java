/*
 * Shows the signed-in user's asset totals and routes taps to account screens. When the fragment's
 * activity is created and on each resume, if App.userInfo is set, it chains two posts: the
 * current-user query replaces App.userInfo, and only on success does the bank-card query run,
 * which hides the loading indicator, draws the four totals and copies the first card's bank name
 * and number into App.userInfo. Recharge and withdraw check login, set App.currentStep, then open
 * the first unmet step among identity verification, card binding and, for withdraw only, the
 * trading password.
 */
package com.torsavo.boanjie.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.AccountInfoActivity;
import com.torsavo.boanjie.account.BindBankCardActivity;
import com.torsavo.boanjie.account.CertificationActivity;
import com.torsavo.boanjie.account.TradingPwdActivity;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.ToastUtil;
import com.torsavo.boanjie.base.BaseFragment;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.mine.FinancialDetailsActivity;
import com.torsavo.boanjie.mine.MyInvestActivity;
import com.torsavo.boanjie.mine.MyWelfareActivity;
import com.torsavo.boanjie.mine.PaymentScheduleActivity;
import com.torsavo.boanjie.mine.RechargeActivity;
import com.torsavo.boanjie.mine.WithdrawActivity;
import com.torsavo.boanjie.model.BankInfo;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;

public class MineFragment extends BaseFragment implements View.OnClickListener{
    private TextView totalAssetsText, collectionEarningsText, accumulatedEarningsText, availableBalanceText;
    /**
     * Captured in onAttach and used for every intent and HTTP call here, so those calls rely on
     * the fragment being attached.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        Button rechargeButton = (Button) view.findViewById(R.id.bt_recharge);
        Button withdrawButton = (Button) view.findViewById(R.id.bt_withdraw);
        totalAssetsText = (TextView) view.findViewById(R.id.tv_value_total_assets);
        collectionEarningsText = (TextView) view.findViewById(R.id.tv_collection_earnings);
        accumulatedEarningsText = (TextView) view.findViewById(R.id.tv_accumulated_earnings);
        availableBalanceText = (TextView) view.findViewById(R.id.tv_value_available_balance);

        rechargeButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        totalAssetsText.setOnClickListener(this);
        collectionEarningsText.setOnClickListener(this);
        accumulatedEarningsText.setOnClickListener(this);

        LinearLayout financialDetailsLayout = (LinearLayout) view.findViewById(R.id.rl_financial_details);
        LinearLayout myInvestLayout = (LinearLayout) view.findViewById(R.id.rl_my_invest);
        LinearLayout paymentScheduleLayout = (LinearLayout) view.findViewById(R.id.rl_date_of_payment);
        LinearLayout myWelfareLayout = (LinearLayout) view.findViewById(R.id.rl_my_welfare);
        LinearLayout inviteFriendsLayout = (LinearLayout) view.findViewById(R.id.ll_invite_friends);
        LinearLayout securitySettingsLayout = (LinearLayout) view.findViewById(R.id.rl_security_settings);

        financialDetailsLayout.setOnClickListener(this);
        myInvestLayout.setOnClickListener(this);
        paymentScheduleLayout.setOnClickListener(this);
        myWelfareLayout.setOnClickListener(this);
        inviteFriendsLayout.setOnClickListener(this);
        securitySettingsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; the invite entry opens a web page, the other entries open native
        // activities.
        switch (v.getId()) {
            case R.id.bt_recharge:
                //充值
                goRecharge();
                break;
            case R.id.bt_withdraw:
                //提现
                goWithdraw();
                break;
            case R.id.rl_financial_details:
                //跳转资金明细
                Intent detailIntent = new Intent(context, FinancialDetailsActivity.class);
                startActivity(detailIntent);
                break;
            case R.id.rl_my_invest:
                //跳转我的投资
                Intent investIntent = new Intent(context, MyInvestActivity.class);
                startActivity(investIntent);
                break;
            case R.id.rl_date_of_payment:
                //跳转还款日期
                Intent paymentIntent = new Intent(context, PaymentScheduleActivity.class);
                startActivity(paymentIntent);
                break;
            case R.id.rl_my_welfare:
                //跳转我的福利
                Intent welfareIntent = new Intent(context, MyWelfareActivity.class);
                startActivity(welfareIntent);
                break;
            case R.id.rl_security_settings:
                //跳转安全设置
                Intent settingsIntent = new Intent(context, AccountInfoActivity.class);
                startActivity(settingsIntent);
                break;
            case R.id.ll_invite_friends:
                //跳转邀请好友
                Html5Activity.start(context, "https://m.lendhub.example/friends.html", getString(R.string.invite_friends));
                break;
        }
    }

    /**
     * 去充值
     */
    private void goRecharge() {
        // Without a logged-in user only a toast appears, and App.currentStep is left unchanged.
        if (App.userInfo == null) {
            ToastUtil.show(R.string.please_login_first);
            return;
        }
        // Set before routing, so it holds whichever screen opens next, including certification or
        // card binding.
        App.currentStep = 3;
        // Checks run in the order identity, then bank card; recharge does not ask for a trading
        // password, unlike goWithdraw.
        if (!App.userInfo.isIsIdentityVerified()) {
            Intent intent = new Intent(context, CertificationActivity.class);
            startActivity(intent);
        } else {
            if (!App.userInfo.isIsBandCard()) {
                Intent intent = new Intent(context, BindBankCardActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, RechargeActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 去提现
     */
    private void goWithdraw() {
        // Same login gate as goRecharge, written as an else branch instead of an early return.
        if(App.userInfo==null){
            ToastUtil.show(R.string.please_login_first);
        }else{
            // Withdraw uses currentStep 2, recharge uses 3.
            App.currentStep = 2;
            if (!App.userInfo.isIsIdentityVerified()) {
                Intent intent = new Intent(context, CertificationActivity.class);
                startActivity(intent);
            } else {
                if (!App.userInfo.isIsBandCard()) {
                    Intent intent = new Intent(context, BindBankCardActivity.class);
                    startActivity(intent);
                } else {
                    // Withdraw adds a fourth gate: a bound trading password is required before the
                    // withdraw screen opens.
                    if (!App.userInfo.isIsTradersPwBinded()) {
                        Intent intent = new Intent(context, TradingPwdActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WithdrawActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a logged-in user triggers the refresh; otherwise the totals keep whatever the
        // layout shows.
        if(App.userInfo!=null){
            refreshUserInfo();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the totals are fetched again after the screens opened from here
        // are closed.
        if(App.userInfo!=null){
            refreshUserInfo();
        }


    }

    private void refreshUserInfo() {
        // Each exit of the two-request chain hides this indicator: an empty body, null user info,
        // a non-"00" reply, or a failure of either post.
        showLoading("刷新数据中...");
        HttpClient.post(context, "{}",  "https://m.lendhub.example/rs/userAccount/queryCurrentUserInfo", new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    UserBean target = gson.fromJson(json,UserBean.class);
                    // A success reply with user info replaces the stored user and continues to the
                    // card query, which is where the indicator is hidden and the totals are drawn.
                    if (target.isSuccess() && target.getResponseStatus().getCode().equals("00")) {
                        if (target.getUserInfo() != null) {
                            App.userInfo = target.getUserInfo();
                            refreshBankCard();
                        } else {
                            MineFragment.this.hideLoading();
                        }
                    } else {

                        MineFragment.this.hideLoading();
                        ToastUtil.show(target.getResponseStatus().getMessage());
                    }
                } else {
                    MineFragment.this.hideLoading();
                }
            }

            @Override
            public void onFailure(Exception e) {
                MineFragment.this.hideLoading();
            }
        });
    }

    /**
     * Called only after refreshUserInfo has stored a fresh App.userInfo.
     */
    private void refreshBankCard() {
        HttpClient.post(context, "{}", "https://m.lendhub.example/rs/fundAccount/queryBankCard", new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                // The indicator is hidden and the totals drawn before the body is parsed, so they
                // appear even when the reply is empty or lists no card; a failed post skips
                // showAssets.
                hideLoading();
                showAssets();
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    BankInfo target = gson.fromJson(json,BankInfo.class);

                    // Only the first card is read; a blank bank name or card code leaves the
                    // stored value as it was.
                    if (target.isSuccess() && target.getBankCardEOs() != null&&target.getBankCardEOs().size()>=1) {
                        if(target.getBankCardEOs().get(0)!=null){
                            if(!TextUtils.isEmpty(target.getBankCardEOs().get(0).getBankName())){
                                // App.userInfo is a static field, and it is checked again before
                                // each write.
                                if(App.userInfo!=null){
                                    App.userInfo.setBankName(target.getBankCardEOs().get(0).getBankName());
                                }
                            }
                            if(!TextUtils.isEmpty(target.getBankCardEOs().get(0).getCardCode())){
                                if(App.userInfo!=null){
                                    App.userInfo.setBankCardCode(target.getBankCardEOs().get(0).getCardCode());
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                MineFragment.this.hideLoading();
            }
        });
    }

    /**
     * Each figure is formatted with precision 2; nothing is drawn when no user is stored.
     */
    private void showAssets() {
        if (App.userInfo != null) {
            //总资产
            totalAssetsText.setText(AmountFormatter.format(App.userInfo.getTotalMoney(), 2));
            //待收收益
            collectionEarningsText.setText(AmountFormatter.format(App.userInfo.getInvestingIncome(), 2));
            //累计收益
            accumulatedEarningsText.setText(AmountFormatter.format(App.userInfo.getHasIncome(), 2));
            //可用余额
            availableBalanceText.setText(AmountFormatter.format(App.userInfo.getBalanceMoney(), 2));
        }
    }
}
