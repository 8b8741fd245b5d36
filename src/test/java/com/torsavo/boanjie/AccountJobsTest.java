/*
 * Drives the account screens under Robolectric against the in-process server that AppTestCase
 * starts: two-step login, registration with an SMS code, and changes to the login and trading
 * passwords. Each test types into real views, taps only views the screen has made clickable and
 * pumps the main looper until server answers arrive. It then checks the toast, the next started
 * activity, App's static user state and, through direct server calls, what the server now accepts.
 */
package com.torsavo.boanjie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.torsavo.boanjie.account.CertificationActivity;
import com.torsavo.boanjie.account.ForgetLoginPwdActivity;
import com.torsavo.boanjie.account.LoginStepOneActivity;
import com.torsavo.boanjie.account.LoginStepTwoActivity;
import com.torsavo.boanjie.account.ModifyLoginPwdActivity;
import com.torsavo.boanjie.account.ModifyTradingPwdActivity;
import com.torsavo.boanjie.account.RegisterActivity;
import com.torsavo.boanjie.account.TradingPwdActivity;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.util.CryptoUtil;
import com.torsavo.boanjie.util.PrefsStore;
import com.torsavo.boanjie.widget.dialog.CustomDialog;
import com.torsavo.boanjie.widget.dialog.MessageDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountJobsTest extends AppTestCase {

    /**
     * A number with no account on the server, so login step one routes it to registration and
     * tests can register it.
     */
    private static final String NEW_PHONE = "13700000001";

    // ---- login step 1 ----

    @Test
    public void stepOneGroupsThePhoneAndRoutesByRegistration() {
        LoginStepOneActivity one = start(LoginStepOneActivity.class);
        type(one, R.id.et_login_tel_num, DEMO_PHONE);
        // The field groups digits 3-4-4 as they arrive: 13800138000 shows as 138 0013 8000, while
        // the next screen still gets the bare number.
        assertEquals("138 0013 8000", text(one, R.id.et_login_tel_num));
        tap(one, R.id.bt_next_step);
        // Routing waits for the server's answer, so the step finishes asynchronously; the next
        // intent is read only once the activity is finishing.
        waitUntil(one::isFinishing);
        assertScreen(LoginStepTwoActivity.class, DEMO_PHONE, nextStarted(one));

        LoginStepOneActivity other = start(LoginStepOneActivity.class);
        type(other, R.id.et_login_tel_num, NEW_PHONE);
        tap(other, R.id.bt_next_step);
        waitUntil(other::isFinishing);
        assertScreen(RegisterActivity.class, NEW_PHONE, nextStarted(other));
    }

    @Test
    public void stepOneRefusesAnInvalidPhone() {
        LoginStepOneActivity one = start(LoginStepOneActivity.class);
        // The next button starts unclickable while the field is empty.
        assertFalse(one.findViewById(R.id.bt_next_step).isClickable());
        // Ten digits, one short of the demo number's eleven, make the button clickable but are
        // refused with a toast, and nothing is started.
        type(one, R.id.et_login_tel_num, "1280013800");
        tap(one, R.id.bt_next_step);
        assertEquals(one.getString(R.string.phone_num_error_please_again), lastToast());
        ShadowLooper.idleMainLooper();
        assertFalse(one.isFinishing());
        assertNull(nextStarted(one));

        // A lone space keeps the button clickable, so the refusal for a blank number is reached;
        // getLatestDialog is dereferenced, so this path must have opened a dialog, and that dialog
        // must be closed by the time the toast shows.
        fill(one, R.id.et_login_tel_num, " ");
        tap(one, R.id.bt_next_step);
        waitUntil(() -> "请输入手机号".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- login step 2 ----

    @Test
    public void passwordLoginSavesEncryptedCredentialsAndOpensHome() throws Exception {
        LoginStepTwoActivity two = stepTwo();
        assertEquals(DEMO_PHONE, text(two, R.id.tv_account));
        fill(two, R.id.et_login_pwd, DEMO_PASSWORD);
        tap(two, R.id.bt_login);
        waitUntil(two::isFinishing);
        assertScreen(HomeActivity.class, null, nextStarted(two));
        assertEquals(DEMO_PHONE, App.userInfo.getMobilePhone());
        PrefsStore store = new PrefsStore("account_info");
        assertEquals(DEMO_PHONE, store.get("account"));
        // The stored password must differ from the plain text yet decrypt back to it with the
        // app's key, which shows it was saved encrypted.
        assertFalse(DEMO_PASSWORD.equals(store.get("password")));
        assertEquals(DEMO_PASSWORD, CryptoUtil.decrypt("CHANGEME", store.get("password")));
    }

    @Test
    public void stepTwoShowsARefusedLoginAndOffersOtherAccount() {
        LoginStepTwoActivity two = stepTwo();
        fill(two, R.id.et_login_pwd, "wrong999");
        tap(two, R.id.bt_login);
        waitUntil(() -> "登录密码错误".equals(lastToast()));
        // A refused login leaves no user in App and stores no password text.
        assertNull(App.userInfo);
        assertFalse(two.isFinishing());
        assertEquals("", new PrefsStore("account_info").get("password"));

        tap(two, R.id.tv_switch_account_or_register);
        assertScreen(LoginStepOneActivity.class, null, nextStarted(two));
    }

    // ---- register ----

    @Test
    public void registerWithSmsCodeThenGoesToCertification() {
        RegisterActivity reg = register();
        tap(reg, R.id.tv_get_comfirm_code);
        waitUntil(() -> reg.getString(R.string.send_confirm_code_tip).equals(lastToast()));
        // Requesting a code starts a 60-second countdown that disables the code link; idling the
        // looper for 60 simulated seconds restores the regain label and clickability.
        assertEquals("(60秒)", text(reg, R.id.tv_get_comfirm_code));
        assertFalse(reg.findViewById(R.id.tv_get_comfirm_code).isClickable());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(reg.getString(R.string.regain), text(reg, R.id.tv_get_comfirm_code));
        assertTrue(reg.findViewById(R.id.tv_get_comfirm_code).isClickable());

        // The code is taken from server.lastSmsCode for this phone, so the test never needs the
        // SMS itself.
        fill(reg, R.id.et_comfirm_code, server.lastSmsCode(NEW_PHONE));
        fill(reg, R.id.et_set_pwd, "pass1234");
        tap(reg, R.id.bt_register);
        // Success is reported through a MessageDialog titled register_success, by which time the
        // server already has the account and App holds the new user.
        Dialog dialog = waitForDialog(MessageDialog.class);
        assertTrue(server.isRegistered(NEW_PHONE));
        assertEquals(NEW_PHONE, App.userInfo.getMobilePhone());
        assertEquals(reg.getString(R.string.register_success), text(dialog.getWindow().getDecorView(), R.id.message_dialog_title));
        // The right button goes on to certification, sets App.currentStep to 1 and finishes
        // registration.
        dialog.findViewById(R.id.message_dialog_right).performClick();
        assertScreen(CertificationActivity.class, null, nextStarted(reg));
        assertEquals(1, App.currentStep);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void registerRefusesShortPasswordAndWrongCodeAndCancelGoesHome() {
        RegisterActivity reg = register();
        tap(reg, R.id.tv_get_comfirm_code);
        waitUntil(() -> server.lastSmsCode(NEW_PHONE) != null);
        fill(reg, R.id.et_comfirm_code, server.lastSmsCode(NEW_PHONE));
        // Five characters are refused with a toast checked right after the tap, with no wait, so
        // this check happens before any server answer.
        fill(reg, R.id.et_set_pwd, "abc12");
        tap(reg, R.id.bt_register);
        assertEquals("登录密码由6位以上数字、字母组合", lastToast());

        fill(reg, R.id.et_set_pwd, "pass1234");
        // A code that cannot match the sent one is refused by the server and no account is made.
        fill(reg, R.id.et_comfirm_code, wrong(server.lastSmsCode(NEW_PHONE)));
        tap(reg, R.id.bt_register);
        waitUntil(() -> "验证码错误".equals(lastToast()));
        assertFalse(server.isRegistered(NEW_PHONE));

        fill(reg, R.id.et_comfirm_code, server.lastSmsCode(NEW_PHONE));
        tap(reg, R.id.bt_register);
        // The left button of the success dialog skips certification and goes home.
        waitForDialog(MessageDialog.class).findViewById(R.id.message_dialog_left).performClick();
        assertTrue(server.isRegistered(NEW_PHONE));
        assertScreen(HomeActivity.class, null, nextStarted(reg));
        assertTrue(reg.isFinishing());
    }

    @Test
    public void registerReportsFailedRequests() {
        RegisterActivity reg = register();
        // With the server stopped both requests fail: the code link is reset to the regain label
        // and made clickable at once, and registering reports a failure toast.
        server.stop();
        tap(reg, R.id.tv_get_comfirm_code);
        waitUntil(() -> "验证码发送失败".equals(lastToast()));
        assertEquals(reg.getString(R.string.regain), text(reg, R.id.tv_get_comfirm_code));
        assertTrue(reg.findViewById(R.id.tv_get_comfirm_code).isClickable());

        fill(reg, R.id.et_comfirm_code, "123456");
        fill(reg, R.id.et_set_pwd, "pass1234");
        tap(reg, R.id.bt_register);
        waitUntil(() -> "注册失败".equals(lastToast()));
    }

    // ---- login passwords ----

    @Test
    public void forgotPasswordFromStepTwoResetsItBySmsCode() {
        LoginStepTwoActivity two = stepTwo();
        tap(two, R.id.tv_forget_pwd);
        Intent intent = nextStarted(two);
        assertScreen(ForgetLoginPwdActivity.class, DEMO_PHONE, intent);
        // The intent captured from step two is replayed, so the reset screen gets the same
        // phoneNum extra.
        ForgetLoginPwdActivity forget = start(ForgetLoginPwdActivity.class, intent);
        tap(forget, R.id.tv_get_comfirm_code);
        waitUntil(() -> server.lastSmsCode(DEMO_PHONE) != null);
        fill(forget, R.id.et_confirm_code, server.lastSmsCode(DEMO_PHONE));
        fill(forget, R.id.et_new_pwd, "reset888");
        tap(forget, R.id.bt_login);
        waitUntil(forget::isFinishing);
        assertEquals("密码修改成功", lastToast());
        assertScreen(HomeActivity.class, null, nextStarted(forget));
        // The reset is checked on the server itself: the new password logs in and the old one no
        // longer does.
        assertTrue(canLogIn("reset888"));
        assertFalse(canLogIn(DEMO_PASSWORD));
    }

    @Test
    public void changeLoginPassword() {
        // Changing passwords needs a logged-in session, which login() sets up through a direct
        // server call.
        login();
        ModifyLoginPwdActivity modify = start(ModifyLoginPwdActivity.class);
        fill(modify, R.id.et_old_pwd, DEMO_PASSWORD);
        fill(modify, R.id.et_new_pwd, "change77");
        tap(modify, R.id.bt_login);
        waitUntil(modify::isFinishing);
        assertEquals(modify.getString(R.string.modify_login_pwd_success), lastToast());
        assertTrue(canLogIn("change77"));
    }

    @Test
    public void changeLoginPasswordRefusesShortNewAndWrongOldPassword() {
        login();
        ModifyLoginPwdActivity modify = start(ModifyLoginPwdActivity.class);
        fill(modify, R.id.et_old_pwd, DEMO_PASSWORD);
        fill(modify, R.id.et_new_pwd, "ab12");
        tap(modify, R.id.bt_login);
        assertEquals("密码由6位以上数字,字母组合", lastToast());

        fill(modify, R.id.et_old_pwd, "notmine1");
        fill(modify, R.id.et_new_pwd, "change77");
        tap(modify, R.id.bt_login);
        // A wrong old password leaves the screen open, and the server still accepts the demo
        // password.
        waitUntil(() -> "原登录密码错误".equals(lastToast()));
        assertFalse(modify.isFinishing());
        assertTrue(canLogIn(DEMO_PASSWORD));
    }

    // ---- trading passwords ----

    @Test
    public void setTradingPasswordTwiceThenSuccessDialog() {
        // A freshly registered user has no trading password yet, so setting one succeeds, unlike
        // for the demo user.
        register(NEW_PHONE);
        TradingPwdActivity set = start(TradingPwdActivity.class);
        fill(set, R.id.et_set_pwd, "246810");
        fill(set, R.id.et_set_pwd_again, "246810");
        tap(set, R.id.bt_sure);
        Dialog dialog = waitForDialog(CustomDialog.class);
        assertEquals("恭喜您设置成功!", text(dialog.getWindow().getDecorView(), R.id.dia_title_tv));
        assertTrue(App.userInfo.isIsTradersPwBinded());
        // The server must now accept 246810 as this user's trading password.
        assertTrue(ok("/rs/fundAccount/checkTradersPw", "{\"tradersPw\":\"246810\"}"));
        dialog.findViewById(R.id.dia_ok_btn).performClick();
        assertTrue(set.isFinishing());
    }

    @Test
    public void setTradingPasswordRefusesWrongLengthMismatchAndASecondSetting() {
        login();
        TradingPwdActivity set = start(TradingPwdActivity.class);
        // Five digits break the trading password rule and two differing entries are refused, both
        // by toast without a server wait.
        fill(set, R.id.et_set_pwd, "12345");
        fill(set, R.id.et_set_pwd_again, "12345");
        tap(set, R.id.bt_sure);
        assertEquals(set.getString(R.string.set_trading_pwd_rule), lastToast());

        fill(set, R.id.et_set_pwd, "123456");
        fill(set, R.id.et_set_pwd_again, "123457");
        tap(set, R.id.bt_sure);
        assertEquals("两次密码输入不一致,请您重新输入", lastToast());

        fill(set, R.id.et_set_pwd_again, "123456");
        tap(set, R.id.bt_sure);
        // Two matching entries reach the server, which refuses them because the demo user's
        // trading password is already set.
        waitUntil(() -> "交易密码已设置".equals(lastToast()));
    }

    @Test
    public void changeTradingPasswordBySmsCode() {
        login();
        ModifyTradingPwdActivity modify = start(ModifyTradingPwdActivity.class);
        tap(modify, R.id.tv_get_comfirm_code);
        waitUntil(() -> server.lastSmsCode(DEMO_PHONE) != null);
        fill(modify, R.id.et_confirm_code, server.lastSmsCode(DEMO_PHONE));
        fill(modify, R.id.et_new_pwd, "654321");
        tap(modify, R.id.bt_sure);
        waitUntil(modify::isFinishing);
        assertEquals(modify.getString(R.string.modify_success), lastToast());
        assertTrue(ok("/rs/fundAccount/checkTradersPw", "{\"tradersPw\":\"654321\"}"));
    }

    @Test
    public void changeTradingPasswordShowsAWrongCodeRefusal() {
        login();
        ModifyTradingPwdActivity modify = start(ModifyTradingPwdActivity.class);
        tap(modify, R.id.tv_get_comfirm_code);
        waitUntil(() -> server.lastSmsCode(DEMO_PHONE) != null);
        fill(modify, R.id.et_confirm_code, wrong(server.lastSmsCode(DEMO_PHONE)));
        fill(modify, R.id.et_new_pwd, "654321");
        tap(modify, R.id.bt_sure);
        waitUntil(() -> "验证码错误".equals(lastToast()));
        assertFalse(modify.isFinishing());
        // After the refused change, the server still accepts the demo user's old trading password
        // 123456.
        assertTrue(ok("/rs/fundAccount/checkTradersPw", "{\"tradersPw\":\"123456\"}"));
    }

    // ---- helpers ----

    private static LoginStepTwoActivity stepTwo() {
        // Step two reads the number from the phoneNum extra, as step one would pass it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginStepTwoActivity.class);
        intent.putExtra("phoneNum", DEMO_PHONE);
        return start(LoginStepTwoActivity.class, intent);
    }

    private static RegisterActivity register() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        intent.putExtra("phoneNum", NEW_PHONE);
        return start(RegisterActivity.class, intent);
    }

    /** Types one character at a time, as the keyboard does. */
    private static void type(Activity a, int id, String s) {
        // Appending one character at a time fires the field's listeners once per character, as key
        // presses would, which fill's single setText does not.
        EditText edit = a.findViewById(id);
        for (char c : s.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    private static void fill(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Clicks a view the screen has made clickable. */
    private static void tap(Activity a, int id) {
        // Failing on an unclickable view keeps tests from pressing buttons the screen has
        // disabled, since performClick would still run their listener; the message names the view
        // by its resource entry name.
        assertTrue("not clickable: " + a.getResources().getResourceEntryName(id), a.findViewById(id).isClickable());
        a.findViewById(id).performClick();
    }

    private static void assertScreen(Class<?> type, String phoneNum, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(phoneNum, intent.getStringExtra("phoneNum"));
    }

    private static Dialog waitForDialog(Class<? extends Dialog> type) {
        // Waits for the latest dialog to be of the given class and showing, so another dialog
        // shown earlier does not satisfy it.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String wrong(String code) {
        // Returns a six-digit code sure to differ from the sent one: 000000, or 111111 when the
        // sent code is 000000.
        return "000000".equals(code) ? "111111" : "000000";
    }

    private static boolean ok(String path, String body) {
        // A failed call answers with text starting "failed: ", which lacks the success marker, so
        // it counts as false.
        return call(path, body).contains("\"success\":true");
    }

    private static boolean canLogIn(String password) {
        // Checks a password for the demo user against the server directly, bypassing the screens.
        return ok("/rs/userAccount/loginForMobile", "{\"mobilePhone\":\"" + DEMO_PHONE + "\",\"password\":\"" + password + "\"}");
    }
}
