/*
 * Tests the three ways SplashActivity ends: as a guest when nothing is saved, by logging in with
 * credentials saved in the account_info PrefsStore, and as a guest again when that login is
 * refused or gets an empty answer. Each test grants the storage permission first. It then waits
 * for the splash to finish, or for App.userInfo to be set, and checks the started intent and
 * App.userInfo. The empty-answer case points the app at a second HttpServer through the
 * boanjie.server system property.
 */
package com.torsavo.boanjie;

import android.Manifest;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.home.SplashActivity;
import com.torsavo.boanjie.util.CryptoUtil;
import com.torsavo.boanjie.util.PrefsStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class StartJobsTest extends AppTestCase {

    @Test
    public void guestStartOpensHomeAfterOneSecond() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SplashActivity splash = start(SplashActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper by one second, the delay the guest path is
                // expected to wait before opening home.
                org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                return splash.isFinishing();
            }
        });
        Intent next = nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(App.userInfo);
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefsStore store = new PrefsStore("account_info");
        // The password is saved as CryptoUtil.encrypt output, not as plain text.
        store.put("account", DEMO_PHONE);
        store.put("password", CryptoUtil.encrypt("CHANGEME", DEMO_PASSWORD));
        final SplashActivity splash = start(SplashActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls for the logged-in user rather than for the splash finishing.
                return App.userInfo != null;
            }
        });
        assertNotNull(nextStarted(splash));
        assertEquals(DEMO_PHONE, App.userInfo.getMobilePhone());
    }

    /** A refused or an empty answer to the automatic login opens home as a guest and closes the start screen. */
    @Test
    public void automaticLoginThatGetsNoUserOpensHomeAsAGuest() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefsStore store = new PrefsStore("account_info");
        store.put("account", DEMO_PHONE);
        // A password other than DEMO_PASSWORD is saved, so the automatic login is refused.
        store.put("password", CryptoUtil.encrypt("CHANGEME", "changed1"));
        assertGuestAtHome(start(SplashActivity.class));

        // Port 0 takes any free port. The handler answers 200 with length -1, which HttpExchange
        // sends as a response with no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        System.setProperty("boanjie.server", "http://127.0.0.1:" + empty.getAddress().getPort());
        try {
            assertGuestAtHome(start(SplashActivity.class));
        } finally {
            // stop(0) shuts the server at once, even when the assertion above failed.
            empty.stop(0);
        }
    }

    private static void assertGuestAtHome(final SplashActivity splash) {
        // The method reference serves as the Callable<Boolean> that waitUntil polls.
        waitUntil(splash::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertNull(App.userInfo);
    }
}
