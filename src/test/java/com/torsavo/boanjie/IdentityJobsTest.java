/*
 * Robolectric tests of the identity screens: real-name certification, bank card binding, bank
 * choice, security settings and the "mine" tab. They run against the test server, whose state the
 * tests also read back through call(). Much of the routing rests on the static App.currentStep.
 * Screens that send the user to certification first set this step, and after success the
 * certification and binding screens use it to decide what opens next: card binding, withdraw, the
 * trading password, or nothing. Accounts are made fresh through register with a different phone
 * number each time, so server-side attempt counts and card state do not leak between cases.
 */
package com.torsavo.boanjie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.account.AccountInfoActivity;
import com.torsavo.boanjie.account.BindBankCardActivity;
import com.torsavo.boanjie.account.CertificationActivity;
import com.torsavo.boanjie.account.ChooseBankActivity;
import com.torsavo.boanjie.account.ModifyTradingPwdActivity;
import com.torsavo.boanjie.account.TradingPwdActivity;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.mine.FinancialDetailsActivity;
import com.torsavo.boanjie.mine.MyInvestActivity;
import com.torsavo.boanjie.mine.MyWelfareActivity;
import com.torsavo.boanjie.mine.PaymentScheduleActivity;
import com.torsavo.boanjie.mine.RechargeActivity;
import com.torsavo.boanjie.mine.WithdrawActivity;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.util.AmountFormatter;
import com.torsavo.boanjie.util.PrefsStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class IdentityJobsTest extends AppTestCase {

    /**
     * The identity number used for successful certifications.
     */
    private static final String FREE_ID = "440304198511204217";
    /**
     * The phone number entered when binding a card. The server's SMS code for it is read back with
     * lastSmsCode.
     */
    private static final String CARD_PHONE = "13900139001";

    @Test
    public void certificationAfterRegisteringOpensCardBinding() {
        register("13700137001");
        // Step 1 is the state right after registering, which leads on to card binding.
        App.currentStep = 1;
        CertificationActivity cert = certifyOnScreen("李小华", FREE_ID);
        // App.userInfo is updated in place after certification, which is what certifyOnScreen
        // waits on.
        assertTrue(App.userInfo.isIsIdentityVerified());
        assertEquals("李小华", App.userInfo.getRealName());
        assertEquals("实名认证成功", lastToast());
        assertTrue(cert.isFinishing());
        assertStarted(BindBankCardActivity.class, cert);
    }

    @Test
    public void certificationRoutesByTheStepTheUserCameFrom() {
        register("13700137002");
        // Step 2, coming from withdraw, also leads to card binding.
        App.currentStep = 2; // withdraw, no card yet
        CertificationActivity cert = certifyOnScreen("李小华", FREE_ID);
        assertTrue(cert.isFinishing());
        assertStarted(BindBankCardActivity.class, cert);

        register("13700137003");
        App.currentStep = 4; // invest
        cert = certifyOnScreen("张大伟", "110101199003070011");
        // Step 4, coming from invest, keeps the screen open with a success dialog and starts
        // nothing.
        assertFalse(cert.isFinishing());
        assertEquals("认证成功!", dialogText(R.id.message_dialog_title));
        assertNull(nextStarted(cert));

        register("13700137004");
        // Step 5 only shows a toast and finishes.
        App.currentStep = 5; // security settings
        cert = certifyOnScreen("赵晓燕", "310104198506120027");
        assertTrue(cert.isFinishing());
        assertEquals("实名认证成功", lastToast());
        assertNull(nextStarted(cert));
    }

    @Test
    public void certificationRefusals() {
        register("13700137005");
        CertificationActivity cert = start(CertificationActivity.class);
        // Only the last character differs from FREE_ID. The number is refused on the device before
        // any request, so no dialog appears.
        fillAndSubmit(cert, "李小华", "440304198511204218"); // wrong check digit
        assertEquals("身份证号码有误，请重新输入", lastToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Each server refusal counts down the remaining tries for the day: two, then one, then
        // none.
        String[] expected = {"您还有2次实名认证机会", "您还有1次实名认证机会", "今天您的认证次数已用完"};
        for (String message : expected) {
            final Dialog before = ShadowDialog.getLatestDialog();
            fillAndSubmit(cert, "Li Xiaohua", FREE_ID); // the server refuses the name
            // Each round waits for a new dialog, found by comparing it with the one from before,
            // so an old dialog is not read twice.
            waitUntil(() -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_content) != null);
            assertTrue(dialogText(R.id.message_dialog_content).startsWith(message));
        }
        // The server's own record confirms the user stayed unverified.
        assertFalse(refreshedUser().isIsIdentityVerified());
    }

    @Test
    public void bindingACardLeadsToTheTradingPassword() {
        // Step 3 makes the binding success dialog lead to the trading password screen.
        App.currentStep = 3;
        BindBankCardActivity bind = openBinding();
        assertEquals("中国建设银行", text(bind, R.id.tv_bind_bank_name));
        requestCardCode(bind);
        waitUntil(() -> "验证码已发送，请注意查收".equals(lastToast()));
        // The real code the server sent to CARD_PHONE is read back and submitted.
        submitCode(bind, server.lastSmsCode(CARD_PHONE));
        waitUntil(() -> App.userInfo.isIsBandCard());
        assertTrue(refreshedUser().isIsBandCard());
        assertEquals("绑定成功!", dialogText(R.id.dia_title_tv));
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_ok_btn).performClick();
        assertTrue(bind.isFinishing());
        assertStarted(TradingPwdActivity.class, bind);
    }

    @Test
    public void bindingRefusalsAndTheWithdrawStep() {
        App.currentStep = 2;
        BindBankCardActivity bind = openBinding();
        // Setting a trading password here lets this case reach the withdraw branch, unlike the
        // previous test.
        call("/rs/fundAccount/addTradersPw", "{\"tradersPw\":\"123456\"}");
        requestCardCode(bind);
        waitUntil(() -> server.lastSmsCode(CARD_PHONE) != null);
        // Picks a code certain to differ from the one sent, so the bind is refused.
        submitCode(bind, "000000".equals(server.lastSmsCode(CARD_PHONE)) ? "111111" : "000000");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_content) != null);
        assertEquals("绑定失败", dialogText(R.id.message_dialog_title));
        assertEquals("验证码错误", dialogText(R.id.message_dialog_content));
        // The refused attempt leaves the server-side card state unbound.
        assertFalse(refreshedUser().isIsBandCard());

        // The sent code still works after the failed attempt.
        submitCode(bind, server.lastSmsCode(CARD_PHONE));
        waitUntil(() -> App.userInfo.isIsBandCard());
        // Cancelling the success dialog at step 2 goes on to withdraw.
        ShadowDialog.getLatestDialog().findViewById(R.id.dia_cancel_rl).performClick();
        assertStarted(WithdrawActivity.class, bind);
    }

    @Test
    public void bindingWithoutARealNameWaitsForTheName() {
        register("13700137011");
        BindBankCardActivity bind = start(BindBankCardActivity.class);
        // A user who never certified has no real name, so the name field stays empty.
        assertEquals("", text(bind, R.id.et_bind_name));
        ((TextView) bind.findViewById(R.id.et_bank_card_num)).setText("6227003320010012345");
        ((TextView) bind.findViewById(R.id.et_tel_num)).setText(CARD_PHONE);
        ((TextView) bind.findViewById(R.id.et_comfirm_code)).setText("123456");
        // Even with the card number, phone and code filled in, the bind button stays unclickable
        // without a name.
        assertFalse(bind.findViewById(R.id.bt_bind).isClickable());
    }

    @Test
    public void chooseBankListsTheServersBanksAndHandsOneBack() {
        final ChooseBankActivity choose = start(ChooseBankActivity.class);
        final RecyclerView list = choose.findViewById(R.id.recyclerView);
        // The server lists 12 banks.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Rows get view holders only after a measure and layout pass, so a 1080 × 1920 screen is
        // laid out by hand.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("中国工商银行", text(row, R.id.tv_bank));
        assertNotNull(((ImageView) row.findViewById(R.id.img_bank)).getDrawable());
        row.performClick();
        ShadowActivity shadow = Shadows.shadowOf(choose);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("中国工商银行", shadow.getResultIntent().getStringExtra("bankName"));
        // The result carries both the shown name and the bank code.
        assertEquals("ICBC", shadow.getResultIntent().getStringExtra("bankCode"));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void securitySettingsShowStatesAndLogOut() {
        login();
        // The saved account is set first so logging out can be seen clearing it.
        new PrefsStore("account_info").put("account", DEMO_PHONE);
        AccountInfoActivity settings = start(AccountInfoActivity.class);
        // The card shows only its first four and last three digits, and the real name only its
        // first character.
        assertEquals("中国工商银行 6222************445", text(settings, R.id.tv_bank_card_num));
        assertEquals("王**", text(settings, R.id.tv_certification_statue));
        settings.findViewById(R.id.rl_trading_pwd).performClick();
        assertStarted(ModifyTradingPwdActivity.class, settings);

        settings.findViewById(R.id.rl_logout).performClick();
        waitUntil(() -> App.userInfo == null);
        // Logging out empties the saved account and sets switchToFirstTab, so the home screen
        // returns to tab 0 on resume.
        assertEquals("", new PrefsStore("account_info").get("account"));
        assertTrue(App.switchToFirstTab);
        assertStarted(HomeActivity.class, settings);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void securitySettingsWithoutUserInfoIgnoreTheTradingPasswordRow() {
        AccountInfoActivity settings = start(AccountInfoActivity.class);
        settings.findViewById(R.id.rl_trading_pwd).performClick();
        // With no userInfo, the trading password row starts nothing.
        assertNull(nextStarted(settings));
    }

    @Test
    public void mineTabShowsServerTotalsAndOpensEachScreen() {
        login();
        HomeActivity home = openMineTab();
        final View mine = mineFragment(home).getView();
        // The expected text is built with the same formatter from the server's balance, so the
        // wait passes only once the tab shows the server's figure.
        final String balance = AmountFormatter.format(server.balanceOf(DEMO_PHONE), 2);
        waitUntil(() -> balance.equals(text(mine, R.id.tv_value_available_balance)));
        assertEquals(AmountFormatter.format(App.userInfo.getTotalMoney(), 2), text(mine, R.id.tv_value_total_assets));

        // Each row is paired by index with the screen it should open.
        int[] rows = {R.id.bt_recharge, R.id.bt_withdraw, R.id.rl_financial_details, R.id.rl_my_invest,
                R.id.rl_date_of_payment, R.id.rl_my_welfare, R.id.rl_security_settings, R.id.ll_invite_friends};
        Class<?>[] screens = {RechargeActivity.class, WithdrawActivity.class, FinancialDetailsActivity.class,
                MyInvestActivity.class, PaymentScheduleActivity.class, MyWelfareActivity.class,
                AccountInfoActivity.class, Html5Activity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertStarted(screens[i], home);
        }
        // Withdraw sets step 2, and the later rows leave it there.
        assertEquals(2, App.currentStep);
    }

    @Test
    public void anUnverifiedUserIsSentToCertificationFirst() {
        register("13700137006");
        HomeActivity home = openMineTab();
        View mine = mineFragment(home).getView();
        mine.findViewById(R.id.bt_recharge).performClick();
        // Money actions from an unverified user go to certification and record where they came
        // from: recharge sets 3, withdraw sets 2.
        assertStarted(CertificationActivity.class, home);
        assertEquals(3, App.currentStep);
        mine.findViewById(R.id.bt_withdraw).performClick();
        assertStarted(CertificationActivity.class, home);
        assertEquals(2, App.currentStep);

        AccountInfoActivity settings = start(AccountInfoActivity.class);
        assertEquals("去认证", text(settings, R.id.tv_certification_statue));
        assertEquals("去绑定", text(settings, R.id.tv_bank_card_num));
        settings.findViewById(R.id.rl_bank_bind).performClick();
        assertStarted(CertificationActivity.class, settings);
        // Binding from settings sets step 6.
        assertEquals(6, App.currentStep);
        settings.findViewById(R.id.rl_trading_pwd).performClick();
        // The trading password row opens its screen even for an unverified user.
        assertStarted(TradingPwdActivity.class, settings);
    }

    // ---- helpers ----

    private static UserBean.UserInfoBean refreshedUser() {
        // The server's current view of the logged-in user is read through the API, not from
        // App.userInfo.
        return new Gson().fromJson(call("/rs/userAccount/queryCurrentUserInfo", "{}"), UserBean.class).getUserInfo();
    }

    private static void fillAndSubmit(CertificationActivity cert, String name, String id) {
        ((TextView) cert.findViewById(R.id.et_name)).setText(name);
        ((TextView) cert.findViewById(R.id.et_id_num)).setText(id);
        cert.findViewById(R.id.bt_register).performClick();
    }

    private static CertificationActivity certifyOnScreen(String name, String id) {
        CertificationActivity cert = start(CertificationActivity.class);
        fillAndSubmit(cert, name, id);
        // Certification finishes asynchronously; the flag on App.userInfo is the signal it is
        // done.
        waitUntil(() -> App.userInfo.isIsIdentityVerified());
        return cert;
    }

    /** A verified user without a card on the binding screen, the bank chosen on ChooseBankActivity. */
    private BindBankCardActivity openBinding() {
        // A fresh account is certified through the API, and its user data is loaded into App
        // before the binding screen starts, because the screen reads the real name from there.
        register("13700137010");
        call("/rs/fundAccount/addAuthentication", "{\"realName\":\"李小华\",\"certNo\":\"" + FREE_ID + "\"}");
        App.userInfo = refreshedUser();
        BindBankCardActivity bind = start(BindBankCardActivity.class);
        bind.findViewById(R.id.rl_choose_bank).performClick();
        Intent chooser = nextStarted(bind);
        assertEquals(ChooseBankActivity.class.getName(), chooser.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("bankName", "中国建设银行").putExtra("bankCode", "CCB");
        // The bank choice is handed back as a result rather than by running the chooser, which is
        // tested on its own.
        Shadows.shadowOf(bind).receiveResult(chooser, Activity.RESULT_OK, chosen);
        return bind;
    }

    private static void requestCardCode(BindBankCardActivity bind) {
        ((TextView) bind.findViewById(R.id.et_bank_card_num)).setText("6227003320010012345");
        ((TextView) bind.findViewById(R.id.et_tel_num)).setText(CARD_PHONE);
        bind.findViewById(R.id.tv_get_comfirm_code).performClick();
    }

    private static void submitCode(BindBankCardActivity bind, String code) {
        ((TextView) bind.findViewById(R.id.et_comfirm_code)).setText(code);
        bind.findViewById(R.id.bt_bind).performClick();
    }

    private static HomeActivity openMineTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab", 3);
        HomeActivity home = start(HomeActivity.class, intent);
        // The mine fragment and its view appear only after the tab is added, hence the wait.
        waitUntil(() -> mineFragment(home) != null && mineFragment(home).getView() != null);
        return home;
    }

    private static Fragment mineFragment(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.mine));
    }

    private static String dialogText(int id) {
        // Always reads the latest dialog, so callers must wait until the dialog they expect is the
        // latest one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void assertStarted(Class<?> type, Activity from) {
        Intent next = nextStarted(from);
        // The message names the expected screen when nothing was started at all.
        assertNotNull("nothing started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
    }
}
