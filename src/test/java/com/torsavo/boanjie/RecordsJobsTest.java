/*
 * Robolectric tests that drive the money and records screens one user action at a time, checking
 * both what the screens show and what the server fixture recorded. Most tests call login(), start
 * an activity and poll with waitUntil until loading has filled a view. They then click views, type
 * into EditTexts or switch tabs, and assert on view text, the last toast, the next started intent
 * and server counts. Robolectric does not launch started activities, so a test that follows one
 * captures the intent and starts the target itself. The helpers rows, row, rowNamed and page find,
 * lay out and read XRecyclerView rows.
 */
package com.torsavo.boanjie;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import com.fuiou.mobile.FyPay;
import com.google.gson.JsonParser;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.account.LoginStepOneActivity;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.interact.AdviceFeedbackActivity;
import com.torsavo.boanjie.interact.WonderfulActivity;
import com.torsavo.boanjie.mine.FinancialDetailsActivity;
import com.torsavo.boanjie.mine.MyInvestActivity;
import com.torsavo.boanjie.mine.MyWelfareActivity;
import com.torsavo.boanjie.mine.PaymentScheduleActivity;
import com.torsavo.boanjie.mine.RechargeActivity;
import com.torsavo.boanjie.mine.WithdrawActivity;
import com.torsavo.boanjie.mine.WithdrawResultActivity;
import com.torsavo.boanjie.mine.paymentschedule.AfterThreeMonthFragment;
import com.torsavo.boanjie.mine.paymentschedule.InThreeMonthFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class RecordsJobsTest extends AppTestCase {

    // ---- helpers ----

    /** Waits for the list inside root to hold at least rows data rows, lays it out, returns it. */
    private static XRecyclerView rows(final View root, final int rows) {
        // The list is looked up inside the poll because it may not exist on the first check. The
        // adapter count minus 2 is taken as the data row count, so waiting for 8 rows ends once
        // getItemCount() reaches 10.
        waitUntil(() -> {
            XRecyclerView l = root.findViewById(R.id.recyclerView);
            return l != null && l.getAdapter().getItemCount() - 2 >= rows;
        });
        XRecyclerView list = root.findViewById(R.id.recyclerView);
        // The list is forced visible and given an exact 1080 by 8000 pixel measure and layout so
        // the RecyclerView builds view holders for every row that fits. Until a row is laid out,
        // findViewHolderForAdapterPosition returns null for it and row() fails.
        list.setVisibility(View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The data row at index i (adapter position i + 1, after the refresh header). */
    private static View row(XRecyclerView list, int i) {
        // Throws a NullPointerException when adapter position i + 1 has no laid-out view holder,
        // so callers first lay the list out through rows(root, n).
        return list.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    private static View root(Activity a) {
        // The decor view spans the whole window, so lookups from it also reach views inside tab
        // and fragment content.
        return a.getWindow().getDecorView();
    }

    private static TabHost tabs(Activity a) {
        return (TabHost) a.findViewById(android.R.id.tabhost);
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static Intent waitStarted(final Activity a) {
        // peekNextStartedActivity leaves the intent queued, so nextStarted can still find it once
        // the poll succeeds.
        waitUntil(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        return nextStarted(a);
    }

    private static void waitToast(final String text) {
        // The expected text is the receiver of equals, so a null last toast only keeps the poll
        // waiting.
        waitUntil(() -> text.equals(lastToast()));
    }

    private static String cls(Intent intent) {
        // Expects an explicit intent; for an implicit one getComponent() is null and this line
        // throws.
        return intent.getComponent().getClassName();
    }

    // ---- 21 Recharge ----

    @Test
    public void paidRechargeShowsBoundCardAndOpensResultScreen() {
        login();
        App.userInfo.setBankName(null); // the card query names the bank
        final RechargeActivity activity = start(RechargeActivity.class);
        // The card number fills in asynchronously, so waiting for it to be non-empty means the
        // card query has answered before the bank name is read.
        waitUntil(() -> text(activity, R.id.tv_bank_num).length() > 0);
        assertEquals("中国工商银行", text(activity, R.id.tv_your_bank_card));
        assertEquals("622202*********3445", text(activity, R.id.tv_bank_num));

        // Baseline count of type 1 records, the kind this test expects exactly one more of after a
        // paid recharge.
        int recharges = server.fundRecordCount(DEMO_PHONE, 1);
        // FyPay's paid switch is static and outlives this test, so it is cleared in finally even
        // when an assertion fails. The refusal test below relies on the default unpaid answer.
        FyPay.setPaidForTest(true);
        try {
            type(activity, R.id.et_money_amount, "100");
            activity.findViewById(R.id.bt_sure).performClick();
            Intent result = waitStarted(activity);
            assertEquals(WithdrawResultActivity.class.getName(), cls(result));
            // TYPE 1 marks a recharge result; the withdraw test expects 2 for the same result
            // screen.
            assertEquals(1, result.getIntExtra("TYPE", 0));
            WithdrawResultActivity screen = start(WithdrawResultActivity.class, result);
            assertEquals("充值成功", text(screen, R.id.tv_withdraw_result_state));
            assertEquals("您成功充值100.00元, 您可以在账户余额中查看", text(screen, R.id.tv_withdraw_result_text));
            // 50100 is the demo account's 50000 starting balance, as the withdraw tests read it,
            // plus the 100 paid here.
            assertEquals(50100.0, server.balanceOf(DEMO_PHONE), 0.001);
            assertEquals(recharges + 1, server.fundRecordCount(DEMO_PHONE, 1));
        } finally {
            FyPay.setPaidForTest(false);
        }
    }

    @Test
    public void rechargeRefusesEmptyAndSmallAmountsAndShowsUnpaidMessage() {
        login();
        RechargeActivity activity = start(RechargeActivity.class);
        // The checks run in this order: an empty field is refused first, then 0.3 as below the
        // minimum, then "." as not a number.
        activity.findViewById(R.id.bt_sure).performClick();
        assertEquals("请输入充值金额", lastToast());
        type(activity, R.id.et_money_amount, "0.3");
        activity.findViewById(R.id.bt_sure).performClick();
        assertEquals("充值金额至少0.5元", lastToast());
        type(activity, R.id.et_money_amount, ".");
        activity.findViewById(R.id.bt_sure).performClick();
        assertEquals("请输入正确的充值金额", lastToast());

        // 0.5 sits exactly on the minimum, so it passes validation and reaches FyPay. With the
        // paid switch off, FyPay answers unpaid, so the screen only shows that toast and starts no
        // result screen.
        type(activity, R.id.et_money_amount, "0.5");
        activity.findViewById(R.id.bt_sure).performClick();
        waitToast("未支付");
        assertNull(nextStarted(activity));
    }

    // ---- 22 Withdraw ----

    @Test
    public void withdrawLowersBalanceAddsRecordAndOpensResultScreen() {
        login();
        final WithdrawActivity activity = start(WithdrawActivity.class);
        // Read without waiting, unlike the card fields, which fill in asynchronously and need the
        // poll below.
        assertEquals("50000.00元", text(activity, R.id.tv_withdraw_balance));
        waitUntil(() -> text(activity, R.id.tv_withdraw_card_num).length() > 0);
        assertEquals("中国工商银行", text(activity, R.id.tv_withdraw_bank_name));

        type(activity, R.id.et_withdraw_amount, "100");
        activity.findViewById(R.id.bt_withdraw_sure).performClick();
        // Calls the password callback directly instead of entering a password through the screen.
        activity.onPasswordComplete("123456", true);
        Intent result = waitStarted(activity);
        assertEquals(WithdrawResultActivity.class.getName(), cls(result));
        assertEquals(2, result.getIntExtra("TYPE", 0));
        // 49900 = 50000 - 100. The server then holds two type 2 records, one more than the refusal
        // test finds unchanged. The cached App.userInfo balance is lowered as well.
        assertEquals(49900, server.balanceOf(DEMO_PHONE), 0.001);
        assertEquals(2, server.fundRecordCount(DEMO_PHONE, 2));
        assertEquals(49900, App.userInfo.getBalanceMoney(), 0.001);
        WithdrawResultActivity screen = start(WithdrawResultActivity.class, result);
        assertEquals("提现成功", text(screen, R.id.tv_withdraw_result_state));
        assertEquals("您成功提现100.00元, 您可以在资金明细中查看", text(screen, R.id.tv_withdraw_result_text));
    }

    @Test
    public void withdrawRefusesEmptyTooLargeAndWrongPassword() {
        login();
        WithdrawActivity activity = start(WithdrawActivity.class);
        activity.findViewById(R.id.bt_withdraw_sure).performClick();
        assertEquals("请输入提现金额", lastToast());
        // 50000.01 is one cent over the 50000 balance, the smallest amount refused as too large.
        type(activity, R.id.et_withdraw_amount, "50000.01");
        activity.findViewById(R.id.bt_withdraw_sure).performClick();
        assertEquals("提现金额不能大于可用余额", lastToast());

        type(activity, R.id.et_withdraw_amount, "100");
        // The password differs from the 123456 used for the API withdrawals below, so the server
        // refuses it. Balance and type 2 record count stay as they were, and the screen stays
        // open.
        activity.onPasswordComplete("654321", true);
        waitToast("交易密码错误");
        assertEquals(50000, server.balanceOf(DEMO_PHONE), 0.001);
        assertEquals(1, server.fundRecordCount(DEMO_PHONE, 2));
        assertFalse(activity.isFinishing());
    }

    // ---- 23 Financial details ----

    @Test
    public void financialDetailsListsAllTypesPagedAndEachTypeByTab() {
        login();
        FinancialDetailsActivity activity = start(FinancialDetailsActivity.class);
        XRecyclerView list = rows(root(activity), 8);
        assertEquals(8, rows(list));
        assertEquals("提现", text(row(list, 0), R.id.tv_type));
        assertEquals("7,085.95", text(row(list, 0), R.id.tv_amount));
        assertEquals("回款", text(row(list, 1), R.id.tv_type));
        // rows(list) is 8 here, and adapter position 8 holds the last data row behind the header.
        // Scrolling there asks for the next page, which grows the list to 10.
        list.scrollToPosition(rows(list));
        list = rows(root(activity), 10);
        assertEquals(10, rows(list));

        // Each of tabs 1 to 3 shows one record type: tab 1 the two recharges, tab 2 the one
        // withdrawal (whose 7,085.95 also heads the all-types list), and tab 3 three rows that
        // name projects.
        tabs(activity).setCurrentTab(1);
        list = rows(root(activity), 2);
        assertEquals(2, rows(list));
        assertEquals("充值", text(row(list, 0), R.id.tv_type));
        assertEquals("10,000.00", text(row(list, 0), R.id.tv_amount));

        tabs(activity).setCurrentTab(2);
        list = rows(root(activity), 1);
        assertEquals(1, rows(list));
        assertEquals("7,085.95", text(row(list, 0), R.id.tv_amount));

        tabs(activity).setCurrentTab(3);
        list = rows(root(activity), 3);
        assertEquals(3, rows(list));
        assertEquals("车辆周转借款 005号", text(row(list, 0), R.id.tv_project_name));
    }

    @Test
    public void withdrawRecordsLoadMoreAfterAFailedOneBringsTheMissedPage() {
        login();
        // Eight API withdrawals of 1 join the account's one existing withdrawal, making 9: a full
        // first page of 8 and one row left for the next page.
        for (int i = 0; i < 8; i++) {
            call("/rs/fundAccount/withdraw", "{\"amount\":\"1\",\"tradersPw\":\"123456\"}");
        }
        FinancialDetailsActivity activity = start(FinancialDetailsActivity.class);
        tabs(activity).setCurrentTab(2);
        loadMoreAfterAFailedOne(rows(root(activity), 8), 9);
    }

    // ---- 24 My investments ----

    @Test
    public void myInvestmentsListsTabsByProjectStateAndOpensContract() {
        login();
        // Creates and pays one order for FO1010 through the API, bringing the account to 6
        // investments. The first tab then shows exactly this one project.
        String order = call("/rs/investOrder/createInvestOrder", "{\"orderId\":\"FO1010\",\"totalMoney\":1000}");
        String payCode = JsonParser.parseString(order).getAsJsonObject().get("payCode").getAsString();
        call("/rs/payorder/payBlance", "{\"payCode\":\"" + payCode + "\"}");
        assertEquals(6, server.investCount(DEMO_PHONE));

        MyInvestActivity activity = start(MyInvestActivity.class);
        XRecyclerView list = rows(root(activity), 1);
        assertEquals(1, rows(list));
        assertEquals("车辆周转借款 010号", text(row(list, 0), R.id.tv_project_name));
        assertEquals("募集中", text(row(list, 0), R.id.tv_deadline));

        tabs(activity).setCurrentTab(1);
        list = rows(root(activity), 3);
        assertEquals(3, rows(list));
        assertEquals("车辆周转借款 005号", text(row(list, 0), R.id.tv_project_name));

        tabs(activity).setCurrentTab(2);
        list = rows(root(activity), 2);
        assertEquals(2, rows(list));
        assertEquals("车辆周转借款 002号", text(row(list, 0), R.id.tv_project_name));
        // The contract button on tab 2's first row opens Html5Activity with a URL keyed by that
        // investment's order id, FO1002.
        row(list, 0).findViewById(R.id.bt_contract).performClick();
        Intent contract = nextStarted(activity);
        assertEquals(Html5Activity.class.getName(), cls(contract));
        assertEquals("https://m.platform.example/contract.html?key=FO1002", contract.getStringExtra("url"));
        assertEquals("项目合同", contract.getStringExtra("title"));
    }

    @Test
    public void raisingInvestmentsLoadMoreAfterAFailedOneBringsTheMissedPage() {
        login();
        // Nine paid orders give nine rows on the first tab: 8 on the first page and a ninth
        // expected once a load-more succeeds after a failed one.
        for (int i = 0; i < 9; i++) {
            String order = call("/rs/investOrder/createInvestOrder", "{\"orderId\":\"FO1010\",\"totalMoney\":1000}");
            call("/rs/payorder/payBlance", "{\"payCode\":\"" + JsonParser.parseString(order).getAsJsonObject().get("payCode").getAsString() + "\"}");
        }
        loadMoreAfterAFailedOne(rows(root(start(MyInvestActivity.class)), 8), 9);
    }

    // ---- 25 Payment schedule ----

    @Test
    public void paymentScheduleSplitsUnpaidInvestmentsByReturnDate() {
        login();
        PaymentScheduleActivity activity = start(PaymentScheduleActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The pager has three pages; pages 1 and 2 hold the within-three-months and
        // after-three-months fragments.
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        XRecyclerView list = rows(page(activity, InThreeMonthFragment.class), 1);
        // Rows are matched by title prefix. Project 005 falls on the within-three-months page and
        // 003 on the later one, and each is absent from the other page.
        assertNotNull(rowNamed(list, "车辆周转借款 005号   NO."));
        assertNull(rowNamed(list, "车辆周转借款 003号"));

        pager.setCurrentItem(2);
        list = rows(page(activity, AfterThreeMonthFragment.class), 1);
        assertNull(rowNamed(list, "车辆周转借款 005号"));
        View later = rowNamed(list, "车辆周转借款 003号");
        assertEquals("5247", text(later, R.id.tv_back_total));
        assertEquals("1/1", text(later, R.id.tv_current_total));
    }

    /**
     * Scans data rows in order and returns the first whose project name starts with name, or null
     * if none does. Every row must already be laid out, since row() needs its view holder.
     */
    private static View rowNamed(XRecyclerView list, String name) {
        for (int i = 0; i < rows(list); i++) {
            if (text(row(list, i), R.id.tv_project_name).startsWith(name)) {
                return row(list, i);
            }
        }
        return null;
    }

    /**
     * A one-element array carries the result out of the lambda, which can only capture effectively
     * final locals. The poll waits until a fragment of the given class has built its view; if
     * several have, the last one wins.
     */
    private static View page(final FragmentActivity activity, final Class<? extends Fragment> type) {
        final View[] out = new View[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    out[0] = f.getView();
                }
            }
            return out[0] != null;
        });
        return out[0];
    }

    // ---- 26 My welfare ----

    @Test
    public void myWelfareShowsRedPacketsAndRateCoupons() {
        login();
        MyWelfareActivity activity = start(MyWelfareActivity.class);
        XRecyclerView list = rows(root(activity), 1);
        assertEquals(1, rows(list));
        assertEquals("活动红包", text(row(list, 0), R.id.tv_envelopes));
        assertEquals("¥20.00", text(row(list, 0), R.id.tv_envelopes_amount));
        assertEquals("投资额≥1000元", text(row(list, 0), R.id.tv_envelopes_use_condition));

        // Tab 0 lists red packets and tab 1 rate coupons, one of each for this account.
        tabs(activity).setCurrentTab(1);
        list = rows(root(activity), 1);
        assertEquals(1, rows(list));
        assertEquals("加息券", text(row(list, 0), R.id.tv_envelopes));
        assertEquals("+1.0%", text(row(list, 0), R.id.tv_envelopes_amount));
    }

    // ---- 27 Interact ----

    @Test
    public void interactTabOpensActivitiesAndFeedbackWhichIsPostedAndKept() {
        HomeActivity guest = start(HomeActivity.class);
        // As a guest, selecting tab 2 starts the login screen. Pending fragment transactions are
        // then run so the interact fragment's views exist for the click below.
        tabs(guest).setCurrentTab(2);
        assertEquals(LoginStepOneActivity.class.getName(), cls(nextStarted(guest)));
        guest.getSupportFragmentManager().executePendingTransactions();
        guest.findViewById(R.id.ll_interact_feedback).performClick();
        assertEquals("请先登录", lastToast());
        assertNull(nextStarted(guest));

        login();
        // The tab extra opens home directly on the interact tab for the logged-in user.
        Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tab", 2);
        HomeActivity activity = start(HomeActivity.class, home);
        activity.findViewById(R.id.ll_interact_wonderful).performClick();
        assertEquals(WonderfulActivity.class.getName(), cls(nextStarted(activity)));
        activity.findViewById(R.id.ll_interact_feedback).performClick();
        Intent next = nextStarted(activity);
        assertEquals(AdviceFeedbackActivity.class.getName(), cls(next));

        AdviceFeedbackActivity feedback = start(AdviceFeedbackActivity.class, next);
        // et_count is a container whose first child is the text field.
        EditText input = (EditText) ((ViewGroup) feedback.findViewById(R.id.et_count)).getChildAt(0);
        // Text of only spaces is refused like empty text: a toast appears and nothing reaches the
        // server.
        input.setText("   ");
        feedback.findViewById(R.id.bt_commit).performClick();
        assertEquals("请输入您的宝贵意见", lastToast());
        assertEquals(0, server.feedbackCount());

        input.setText("希望增加更多短期项目");
        feedback.findViewById(R.id.bt_commit).performClick();
        waitToast("提交成功");
        assertEquals(1, server.feedbackCount());
    }

    // ---- 28 Web pages ----

    @Test
    public void activitiesImageOpensWebPageByUrlUnderTitle() {
        WonderfulActivity wonderful = start(WonderfulActivity.class);
        wonderful.findViewById(R.id.img).performClick();
        Intent page = nextStarted(wonderful);
        assertEquals(Html5Activity.class.getName(), cls(page));

        Html5Activity activity = start(Html5Activity.class, page);
        assertEquals("活动", text(activity, R.id.tv_title));
        WebView web = activity.findViewById(R.id.webView);
        // The shadow records the URL the WebView was asked to load, so the check does not depend
        // on any page actually loading.
        assertEquals("https://m.finance-app.example/newergift.html", Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
