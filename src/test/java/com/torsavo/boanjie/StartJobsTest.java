package com.torsavo.boanjie;

import android.Manifest;
import android.content.Intent;

import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.home.SplashActivity;
import com.torsavo.boanjie.util.CryptoUtil;
import com.torsavo.boanjie.util.PrefsStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
        store.put("account", DEMO_PHONE);
        store.put("password", CryptoUtil.encrypt("CHANGEME", DEMO_PASSWORD));
        final SplashActivity splash = start(SplashActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.userInfo != null;
            }
        });
        assertNotNull(nextStarted(splash));
        assertEquals(DEMO_PHONE, App.userInfo.getMobilePhone());
    }
}
