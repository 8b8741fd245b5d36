/*
 * Base for Robolectric tests that run the app's screens against a PlatformServer started fresh for
 * each test and reached through the boanjie.server property. Requests answer on other threads, so
 * the helpers pump the main looper in short rounds until a condition holds. call, login and
 * register reach the server directly through the app's HttpClient to set up or check state without
 * going through the screens.
 */
package com.torsavo.boanjie;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torsavo.boanjie.model.LoginStepTwoBean;
import com.torsavo.boanjie.network.HttpClient;
import com.torsavo.boanjie.network.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Starts the server stand-in in-process for each test and waits for answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String DEMO_PHONE = "13800138000";
    protected static final String DEMO_PASSWORD = "abc12345";

    protected PlatformServer server;

    @Before
    public void startServer() {
        // The port the server reports is written into the property after start, and App's static
        // user, step and tab flag are reset so each test begins logged out.
        server = PlatformServer.start(0);
        System.setProperty("boanjie.server", "http://127.0.0.1:" + server.port());
        App.userInfo = null;
        App.currentStep = 0;
        App.switchToFirstTab = false;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("boanjie.server");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) {
        // A ten-second wall-clock deadline; each round idles the main looper, checks, then sleeps
        // 10 ms so background requests can post their answers.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition fails the test as an AssertionError; an
            // AssertionError raised inside the condition is an Error, not an Exception, and passes
            // through unchanged.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Posts to the server stand-in as the app does, on the app's session, and returns the answer. */
    protected static String call(String path, String json) {
        // A one-slot array lets the anonymous callback store its answer; null means no answer yet,
        // and failures are turned into text so the wait still ends.
        final String[] out = new String[1];
        HttpClient.post(RuntimeEnvironment.getApplication(), json, "https://m.lender.example" + path, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                out[0] = response;
            }

            @Override
            public void onFailure(Exception e) {
                out[0] = "failed: " + e;
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[0] != null;
            }
        });
        return out[0];
    }

    /** Logs the demo user in as the app's login does, and keeps the session. */
    protected void login() {
        // The answer is parsed as the app's login response and its user is put in App.userInfo, so
        // screens that need a session see one.
        App.userInfo = new Gson().fromJson(call("/rs/userAccount/loginForMobile", "{\"mobilePhone\":\"" + DEMO_PHONE
                + "\",\"password\":\"" + DEMO_PASSWORD + "\"}"), LoginStepTwoBean.class).getUserInfo();
    }

    /** Registers a new, unverified user with the demo password and logs them in. */
    protected void register(String phone) {
        // The code must be sent first so the server has one for the phone when the registration
        // reads lastSmsCode.
        call("/rs/verify/sendVerifyCode", "{\"mobilePhone\":\"" + phone + "\",\"verifyCodeType\":\"1\"}");
        App.userInfo = new Gson().fromJson(call("/rs/userAccount/registry", "{\"mobilePhone\":\"" + phone + "\",\"verifyCode\":\""
                + server.lastSmsCode(phone) + "\",\"password\":\"" + DEMO_PASSWORD + "\"}"), LoginStepTwoBean.class).getUserInfo();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next queued intent off the list and gives null once none is left.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Data rows of a list: its adapter less the refresh header and the load-more footer. */
    protected static int rows(XRecyclerView list) {
        // An adapter count of 12 means 10 data rows.
        return list.getAdapter().getItemCount() - 2;
    }

    /** Runs the main looper for half a second, long enough for a refused request to come back. */
    protected static void idleHalfASecond() {
        final long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * A load more that fails (server unreachable) adds no row; scrolled away and back to the end,
     * the list asks again and brings the page it missed.
     */
    protected static void loadMoreAfterAFailedOne(final XRecyclerView list, int all) {
        int before = rows(list);
        String origin = System.getProperty("boanjie.server");
        // Relies on startServer having set the property, since restoring a null value would throw;
        // while the property points to the unreachable port, scrolling to the last row triggers a
        // load that fails.
        System.setProperty("boanjie.server", "http://127.0.0.1:1");
        list.scrollToPosition(before);
        idleHalfASecond();
        System.setProperty("boanjie.server", origin);
        assertEquals(before, rows(list));
        // Each round scrolls to the top and back to the last row, idling 20 ms each way, so the
        // list asks to load again until rows(list) equals all or waitUntil times out.
        waitUntil(() -> {
            list.scrollToPosition(0);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            list.scrollToPosition(rows(list));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return rows(list) == all;
        });
    }

    protected static String lastToast() {
        // Null if no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
