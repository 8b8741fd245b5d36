/*
 * Robolectric tests that drive the home, financing list, project details, invest record, welfare
 * chooser and invest screens against the test server reached through the boanjie.server system
 * property. Each test checks three things: the text the screens show, the Intents they start, and,
 * for payments, the balances the server keeps afterwards. Screens are started one at a time and
 * linked by hand: the Intent a screen records as started is fed into start() for the next screen,
 * and results are handed back through Robolectric shadows. Some state is shared between tests: the
 * static App fields switchToFirstTab, userInfo and currentStep, and the server property. Tests
 * that point the property at an unreachable port put the saved value back before the next load.
 */
package com.torsavo.boanjie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sun.net.httpserver.HttpServer;
import com.torsavo.boanjie.account.CertificationActivity;
import com.torsavo.boanjie.account.ChooseMyWelfareActivity;
import com.torsavo.boanjie.account.LoginStepOneActivity;
import com.torsavo.boanjie.account.TradingPwdActivity;
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.home.ArrangeFinanceFragment;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.interact.InteractFragment;
import com.torsavo.boanjie.manager_finance.InvestActivity;
import com.torsavo.boanjie.manager_finance.InvestRecordActivity;
import com.torsavo.boanjie.manager_finance.ProjectDetailsActivity;
import com.torsavo.boanjie.model.FinancingOrderBean;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.widget.dialog.CalculatorDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FinanceJobsTest extends AppTestCase {

    /**
     * Every screen under test is started with an explicit Intent built on the Robolectric
     * application context.
     */
    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * The home screen's tab fragments are found by a tag equal to the tab's title string, so the
     * title resource id picks the tab.
     */
    private static Fragment tab(HomeActivity home, int title) {
        return home.getSupportFragmentManager().findFragmentByTag(home.getString(title));
    }

    /**
     * Compares class names from the Intent's component, so the check holds only for explicit
     * Intents.
     */
    private static void assertOpened(Intent next, Class<?> type) {
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    /**
     * Web pages open in Html5Activity, with the address and screen title carried as the "url" and
     * "title" extras.
     */
    private static void assertPage(Intent next, String url, String title) {
        assertOpened(next, Html5Activity.class);
        assertEquals(url, next.getStringExtra("url"));
        assertEquals(title, next.getStringExtra("title"));
    }

    /**
     * Reads through the window's decor view, because the dialog's content is reached from its
     * window rather than from any activity.
     */
    private static String dialogText(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static void enter(Activity activity, String amount) {
        ((EditText) activity.findViewById(R.id.et_amount_of_investment)).setText(amount);
    }

    private static ProjectDetailsActivity details(String orderId) {
        // The details screen loads its order asynchronously. Waiting for the remaining-amount text
        // ensures the order is in place before callers click the calculator or invest button,
        // which depend on it.
        final ProjectDetailsActivity d = start(ProjectDetailsActivity.class, intent(ProjectDetailsActivity.class).putExtra("orderId", orderId));
        waitUntil(() -> text(d, R.id.tv_remaining_can_be_cast).length() > 0);
        return d;
    }

    /** Opens the invest screen as the details screen's invest button does. */
    private static InvestActivity invest(String orderId) {
        ProjectDetailsActivity d = details(orderId);
        d.findViewById(R.id.bt_right_invest).performClick();
        // Starts the Intent the details screen built itself, so the invest screen gets the real
        // bundle with PRO_DETAILS and SUBJECT_NAME.
        return start(InvestActivity.class, nextStarted(d));
    }

    @Test
    public void homeTabShowsNewestProjectBannersNoticesAndOpensPages() throws Exception {
        // Without an extra, the home screen opens on the first tab, found here by the
        // R.string.index title.
        HomeActivity home = start(HomeActivity.class);
        Fragment fragment = tab(home, R.string.index);
        final View root = fragment.getView();
        // The banner widget's first child is taken as its ViewPager, and its adapter count is the
        // number of banners.
        final ViewPager banners = (ViewPager) ((ViewGroup) root.findViewById(R.id.banner)).getChildAt(0);
        final ViewGroup notices = root.findViewById(R.id.noticeView);
        // The card, notices, banners and side banner image all load separately. The test waits for
        // all four, using the side image's tag as the sign that it was bound.
        waitUntil(() -> text(root, R.id.tv_balance).length() > 0 && notices.getChildCount() > 0
                && banners.getAdapter() != null && root.findViewById(R.id.other_banner_iv).getTag() != null);
        // 8.0% base rate plus 1.0% extra. The details test later shows the same order.
        assertEquals("8.0%+1.0%", text(root, R.id.tv_annual_earnings_num));
        assertEquals("剩余金额 150000.00元", text(root, R.id.tv_balance));
        assertEquals("项目期限 30天", text(root, R.id.tv_biao_time));
        assertEquals("授权投标", text(root, R.id.bt_right_invest));
        assertEquals(3, notices.getChildCount());
        assertEquals("关于平台系统升级维护的公告", ((TextView) notices.getChildAt(0)).getText().toString());
        assertEquals(3, banners.getAdapter().getCount());
        // Lets 100 ms of posted main-looper work run so the pager's pages are attached before the
        // first banner is clicked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        banners.getChildAt(0).performClick();
        assertPage(nextStarted(home), "https://m.lendhub.example/newergift.html", "新手福利");

        root.findViewById(R.id.ll_security).performClick();
        assertPage(nextStarted(home), "https://m.lendhub.example/safety.html", "安全保障");
        root.findViewById(R.id.ll_about_us).performClick();
        assertPage(nextStarted(home), "https://m.lendhub.example/about_us.html", "关于我们");
        root.findViewById(R.id.bt_right_invest).performClick();
        Intent next = nextStarted(home);
        assertOpened(next, ProjectDetailsActivity.class);
        // The home card shows the newest project, FO1010. The financing list below also puts it
        // first.
        assertEquals("FO1010", next.getStringExtra("orderId"));

        // pull to refresh loads the card again
        ((TextView) root.findViewById(R.id.tv_balance)).setText("");
        ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        // Runs two seconds of main-looper time so the refresh's posted steps finish before the
        // spinner is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitUntil(() -> text(root, R.id.tv_balance).length() > 0);
        assertFalse(((SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        // banners that come back after the screen has closed change nothing
        final byte[] topBanners = call("/rs/banner/queryBanners", "{\"status\":1,\"platform\":4}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which getAddress().getPort() then reports.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/rs/banner/queryBanners", exchange -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, topBanners.length);
            exchange.getResponseBody().write(topBanners);
            exchange.close();
        });
        slow.start();
        System.setProperty("boanjie.server", "http://127.0.0.1:" + slow.getAddress().getPort());
        try {
            // The screen is created and destroyed before the delayed reply can arrive. Idling half
            // a second afterwards lets that reply land on a dead screen, and the test passes only
            // if nothing throws.
            Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
            idleHalfASecond();
        } finally {
            // Stopping with delay 0 closes the local server at once, even if the steps above fail.
            slow.stop(0);
        }
    }

    @Test
    public void tabsPickedByExtraGuestsSentToLoginFirstTabOnResumeBackTwiceExits() {
        // The "tab" extra 1 opens the financing tab directly. Opening it must not start any other
        // screen.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent(HomeActivity.class).putExtra("tab", 1)).setup();
        final HomeActivity home = c.get();
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(tab(home, R.string.arrange_finance) instanceof ArrangeFinanceFragment);
        assertNull(nextStarted(home));
        tabs.setCurrentTab(2);
        // A guest selecting tab 2 or 3 is sent to the login screen; only tabs 0 and 1 are open to
        // guests.
        assertOpened(nextStarted(home), LoginStepOneActivity.class);
        tabs.setCurrentTab(3);
        assertOpened(nextStarted(home), LoginStepOneActivity.class);

        App.switchToFirstTab = true;
        // Pause then resume is what reads switchToFirstTab. It moves to tab 0 and clears the flag,
        // so it fires once.
        c.pause().resume();
        assertEquals(0, tabs.getCurrentTab());
        assertFalse(App.switchToFirstTab);

        login();
        tabs.setCurrentTab(2);
        // After login the same tab change starts nothing. The interact fragment is then added and
        // shown, which takes time, hence the wait.
        assertNull(nextStarted(home));
        waitUntil(() -> tab(home, R.string.interact) instanceof InteractFragment && tab(home, R.string.interact).isVisible());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast and keeps the screen. A second press, sent here
        // straight away, finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void financingListPagesOfEightLoadMoreRefreshAndRowOpensDetails() {
        HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class).putExtra("tab", 1));
        final XRecyclerView list = tab(home, R.string.arrange_finance).getView().findViewById(R.id.recyclerView);
        // The first page holds eight projects.
        waitUntil(() -> rows(list) == 8);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Adapter positions start at 1 for projects, so position 2 is the second project. The list
        // is newest first: FO1010, then FO1009.
        View row = list.findViewHolderForAdapterPosition(2).itemView; // the second project
        assertEquals("新手专享 009号", text(row, R.id.tv_project_name));
        row.performClick();
        Intent next = nextStarted(home);
        assertOpened(next, ProjectDetailsActivity.class);
        assertEquals("FO1009", next.getStringExtra("orderId"));

        // Loading more first fails once and then succeeds, bringing the list to 10 projects: two
        // more after the first eight.
        loadMoreAfterAFailedOne(list, 10);
        list.scrollToPosition(10);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Position 10 is the tenth project, FO1001. As a novice project it shows its own
        // subject-type label.
        row = list.findViewHolderForAdapterPosition(10).itemView; // FO1001, a novice project paid back
        assertEquals("新手放送", text(row, R.id.tv_subject_type));
        // A refresh drops the extra page and leaves the first eight again.
        list.refresh();
        waitUntil(() -> rows(list) == 8 && !list.isRefreshing());
    }

    @Test
    public void financingListEmptyViewRetries() {
        String origin = System.getProperty("boanjie.server");
        // Port 1 on the loopback address is not expected to answer, so the first load fails and
        // the empty view appears.
        System.setProperty("boanjie.server", "http://127.0.0.1:1");
        HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class).putExtra("tab", 1));
        final View root = tab(home, R.string.arrange_finance).getView();
        final View empty = root.findViewById(R.id.ll_nodata);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE && text(root, R.id.tv_nodata_tip).length() > 0);
        assertEquals("暂无数据，点击重试", text(root, R.id.tv_nodata_tip));
        // The server is put back before the click, so the retry the empty view starts can succeed
        // and fill eight rows.
        System.setProperty("boanjie.server", origin);
        empty.performClick();
        waitUntil(() -> rows((XRecyclerView) root.findViewById(R.id.recyclerView)) == 8);
        // Once rows arrive the empty view is hidden again.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void projectDetailsShowOrderCalculatorPagesRecordsAndInvest() {
        login();
        String origin = System.getProperty("boanjie.server");
        // The first details screen is pointed at an unreachable server so that it never gets an
        // order.
        System.setProperty("boanjie.server", "http://127.0.0.1:1");
        ProjectDetailsActivity failed = start(ProjectDetailsActivity.class, intent(ProjectDetailsActivity.class).putExtra("orderId", "FO1010"));
        idleHalfASecond();
        // With no order loaded the calculator button does nothing, so the latest dialog is not a
        // CalculatorDialog.
        failed.findViewById(R.id.calculators_rv).performClick(); // no order: no calculator
        assertFalse(ShadowDialog.getLatestDialog() instanceof CalculatorDialog);
        System.setProperty("boanjie.server", origin);

        ProjectDetailsActivity d = details("FO1010");
        assertEquals("8.0%+1.0%", text(d, R.id.tv_earnings_rate));
        assertEquals("30天", text(d, R.id.tv_project_deadline));
        // 150,000.00 remaining of 200,000.00 means 50,000 already raised, which is 25% of the
        // total as shown below.
        assertEquals("150,000.00元", text(d, R.id.tv_remaining_can_be_cast));
        assertEquals("200,000.00元", text(d, R.id.tv_value_total_amount_of_borrowing));
        assertEquals("12人已投", text(d, R.id.tv_num_of_investment));
        assertEquals("25%", text(d, R.id.tv_percent));
        assertEquals("立即投资", text(d, R.id.bt_right_invest));

        d.findViewById(R.id.calculators_rv).performClick();
        Dialog calc = ShadowDialog.getLatestDialog();
        // The calculator shows the base rate plus the extra as one rate: 8.0 + 1.0 = 9.0%.
        assertEquals("预期年化收益率：9.0%", dialogText(calc, R.id.profit_tv));
        ((EditText) calc.findViewById(R.id.money_et)).setText("10000");
        // 10000 × 9% × 30 / 365 = 73.97, so the return is counted per day over the 30-day term.
        assertEquals("产品预期收益：73.97元", dialogText(calc, R.id.will_get_tv));
        ((EditText) calc.findViewById(R.id.money_et)).setText(".");
        // A lone point is not parsed as an amount and gives 0 rather than an error.
        assertEquals("产品预期收益：0元", dialogText(calc, R.id.will_get_tv));

        d.findViewById(R.id.rl_project_introduce).performClick();
        // Both pages carry the order id and the project name as query parameters, with the name
        // not percent-encoded.
        assertPage(nextStarted(d), "https://m.lending.example/item-details.html?orderid=FO1010&dname=车辆周转借款 010号", "项目介绍");
        d.findViewById(R.id.rl_data_and_img).performClick();
        assertPage(nextStarted(d), "https://m.lending.example/dataPicture.html?orderid=FO1010&dname=车辆周转借款 010号", "资料图片");
        d.findViewById(R.id.rl_safety_guarantee).performClick();
        assertPage(nextStarted(d), "https://m.lending.example/safety.html", "安全保障");
        d.findViewById(R.id.rl_invest_record).performClick();
        Intent next = nextStarted(d);
        assertOpened(next, InvestRecordActivity.class);
        assertEquals("FO1010", next.getStringExtra("orderId"));
        d.findViewById(R.id.bt_right_invest).performClick();
        next = nextStarted(d);
        assertOpened(next, InvestActivity.class);
        Bundle bundle = next.getBundleExtra("bundle");
        // The invest screen gets the whole order object under PRO_DETAILS and the project name
        // under SUBJECT_NAME in one "bundle" extra.
        assertEquals("FO1010", ((FinancingOrderBean) bundle.getSerializable("PRO_DETAILS")).getOrderId());
        assertEquals("车辆周转借款 010号", bundle.getString("SUBJECT_NAME"));
    }

    @Test
    public void fullProjectCannotBeInvestedAndGuestGetsLoginDialog() {
        // FO1005 is a full project.
        ProjectDetailsActivity d = details("FO1005");
        assertEquals("已满标", text(d, R.id.bt_right_invest));
        // When full, the invest button shows a full label and is made unclickable rather than just
        // disabled in text.
        assertFalse(d.findViewById(R.id.bt_right_invest).isClickable());
        d.findViewById(R.id.rl_invest_record).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请先登录", dialogText(dialog, R.id.message_dialog_title));
        // A guest tapping the records row gets a login dialog instead, and nothing starts until
        // its right button is pressed.
        assertNull(nextStarted(d));
        dialog.findViewById(R.id.message_dialog_right).performClick();
        assertOpened(nextStarted(d), LoginStepOneActivity.class);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void investRecordsListMaskedPhones() {
        final InvestRecordActivity a = start(InvestRecordActivity.class, intent(InvestRecordActivity.class).putExtra("orderId", "FO1010"));
        final XRecyclerView list = a.findViewById(R.id.xrecyclerview);
        // FO1010 has one investment record.
        waitUntil(() -> rows(list) == 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Position 1 is the first record, following the same offset as the financing list.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Phone numbers show the first three and last four digits with four stars between them.
        assertEquals("139****5678", text(row, R.id.tv_phoneNum));
        assertEquals("10,000.00", text(row, R.id.tv_invest_amount));
    }

    @Test
    public void investWithRedPacketPaysFromBalanceAndRaisesProject() {
        login();
        final InvestActivity inv = invest("FO1010");
        // The demo user starts with 50,000 available.
        assertEquals("50,000.00元", text(inv, R.id.tv_value_available_amount));
        assertEquals("150000.00元", text(inv, R.id.tv_value_can_cast_the_amount));
        assertEquals("9.00%", text(inv, R.id.tv_annualized_return));
        enter(inv, "1000");
        // 1000 × 9% × 30 / 365 = 7.397, shown rounded as 7.40.
        assertEquals("7.40元", text(inv, R.id.tv_value_expected_return));

        inv.findViewById(R.id.rl_use_welfare).performClick();
        Intent choose = nextStarted(inv);
        // The amount is sent to the welfare chooser as a whole number, so the chooser can filter
        // coupons by minimum spend.
        assertEquals(1000, choose.getIntExtra("AMOUNT", 0));
        final ChooseMyWelfareActivity chooser = start(ChooseMyWelfareActivity.class, choose);
        final XRecyclerView list = chooser.findViewById(R.id.recyclerView);
        waitUntil(() -> rows(list) == 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1, the red packet, is picked on the chooser. Its result is then handed back to
        // the invest screen as if the chooser had returned.
        Shadows.shadowOf(inv).receiveResult(choose, Shadows.shadowOf(chooser).getResultCode(), Shadows.shadowOf(chooser).getResultIntent());
        assertEquals("投资红包20.0元", text(inv, R.id.tv_welfare_statue));

        inv.findViewById(R.id.bt_sure_invest).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Sure only opens the payment bottom sheet. One second of looper time lets its expand
        // animation settle.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(inv.findViewById(R.id.bottom_sheet)).getState());
        assertEquals("1000元", text(inv, R.id.tv_value_purchase_amount));
        assertEquals("20.00元", text(inv, R.id.tv_value_discount));
        // 1000 minus the 20 red packet gives 980 payable.
        assertEquals("980.00元", text(inv, R.id.tv_value_balance_payable));
        inv.findViewById(R.id.bt_confirm_payment).performClick();
        // The password entry is driven directly, standing in for typing six digits.
        inv.onPasswordComplete("123456", true);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_title) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("投资成功", dialogText(done, R.id.message_dialog_title));
        // 50,000 − 980 = 49,020 is left in the user's balance, while the project's raised money
        // grows by the full 1000, from 50,000 to 51,000.
        assertEquals(49020, server.balanceOf(DEMO_PHONE), 0.001);
        assertEquals(51000, server.projectCurrentMoney("FO1010"), 0.001);
        done.findViewById(R.id.message_dialog_right).performClick();
        Intent next = nextStarted(inv);
        assertOpened(next, HomeActivity.class);
        // After success the dialog's right button returns home on the financing tab.
        assertEquals(1, next.getIntExtra("tab", 0));
    }

    @Test
    public void chooseWelfareListsUsableForOrderAndAmountAndHandsCouponBack() {
        login();
        Intent choose = intent(ChooseMyWelfareActivity.class).putExtra("ORDER_ID", "FO1010");
        ChooseMyWelfareActivity small = start(ChooseMyWelfareActivity.class, new Intent(choose).putExtra("AMOUNT", 500));
        final XRecyclerView few = small.findViewById(R.id.recyclerView);
        // At 500 only one coupon qualifies, because the red packet's minimum is 1000.
        waitUntil(() -> rows(few) == 1); // the red packet needs 1000
        // choose is modified here, not copied, so this second screen gets AMOUNT 1000.
        final ChooseMyWelfareActivity a = start(ChooseMyWelfareActivity.class, choose.putExtra("AMOUNT", 1000));
        final XRecyclerView list = a.findViewById(R.id.recyclerView);
        waitUntil(() -> rows(list) == 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Position 2 is the rate-increase coupon. Choosing it finishes the chooser with RESULT_OK
        // straight away.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        Intent result = Shadows.shadowOf(a).getResultIntent();
        assertEquals("加息1.0%", result.getStringExtra("tip"));
        assertEquals(2, result.getIntExtra("type", 0));
        assertTrue(result.getLongExtra("welfareId", 0) > 0);
        // A 1.0% increase is returned as the fraction 0.01, with type 2 marking it as a rate
        // increase.
        assertEquals(0.01, result.getDoubleExtra("discount", 0), 1e-9);
    }

    @Test
    public void investChecksRefuseInOrderAndWrongTradingPasswordIsShown() {
        login();
        InvestActivity inv = invest("FO1010");
        View sure = inv.findViewById(R.id.bt_sure_invest);
        // With no amount entered, sure refuses with a toast.
        sure.performClick();
        assertEquals("请输入投资金额", lastToast());
        enter(inv, "."); // pasted: a lone point is no amount
        // A lone point shows a 0.00 return and is refused like an empty field.
        assertEquals("0.00元", text(inv, R.id.tv_value_expected_return));
        sure.performClick();
        assertEquals("请输入投资金额", lastToast());
        enter(inv, "1000.5");
        inv.findViewById(R.id.rl_use_welfare).performClick();
        // 1000.5 is passed on to the chooser truncated to 1000.
        assertEquals(1000, nextStarted(inv).getIntExtra("AMOUNT", 0));
        enter(inv, "160000");
        sure.performClick();
        // Checks run in order. The remaining amount is checked first: 160,000 is above the 150,000
        // left.
        assertEquals("投资金额不能大于项目剩余可投金额", lastToast());
        enter(inv, "60000");
        sure.performClick();
        // Balance is checked next: 60,000 passes the remaining check but is above the 50,000
        // balance. The sheet stays hidden on any refusal.
        assertEquals("余额不足,请先充值", lastToast());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(inv.findViewById(R.id.bottom_sheet)).getState());
        enter(inv, "10000");
        assertEquals("73.97元", text(inv, R.id.tv_value_expected_return));
        // A wrong trading password reports an error and leaves the balance untouched.
        inv.onPasswordComplete("000000", true);
        waitUntil(() -> "交易密码错误".equals(lastToast()));
        assertEquals(50000, server.balanceOf(DEMO_PHONE), 0.001);

        // Overwriting userInfo directly shows which profile flags are checked before paying: a
        // verified user without a trading password is sent to set one.
        App.userInfo = new Gson().fromJson("{\"isIdentityVerified\":true,\"isTradersPwBinded\":false}", UserBean.UserInfoBean.class);
        sure.performClick();
        assertOpened(nextStarted(inv), TradingPwdActivity.class);
        App.userInfo = new Gson().fromJson("{\"isIdentityVerified\":false}", UserBean.UserInfoBean.class);
        sure.performClick();
        // An unverified user is sent to certification, with currentStep set to 4 so certification
        // knows it came from investing.
        assertOpened(nextStarted(inv), CertificationActivity.class);
        assertEquals(4, App.currentStep);
    }
}
