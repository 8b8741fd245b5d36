/*
 * Drives the same launch path as StartJobsTest but prints instead of asserting. It grants the
 * storage permission and starts SplashActivity, then advances the main looper in 100 ms steps
 * until the splash finishes. Next it builds HomeActivity from the intent the splash started and
 * waits for the annual earnings figure to fill in. Finally, print walks the home window's view
 * tree depth first.
 */
package com.torsavo.boanjie;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.home.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start (not part of the test run): the server stand-in and the app from its launcher, as a user
 * starts it, then prints the screen it reaches and what that screen shows.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Shows the boanjie.server system property, the same property StartJobsTest repoints to
        // send the app to another server.
        System.out.println("Server stand-in at " + System.getProperty("boanjie.server"));
        final SplashActivity splash = start(SplashActivity.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Advancing the main looper's clock lets posts delayed on it run, one 100 ms step
                // per poll.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return splash.isFinishing();
            }
        });
        Intent next = nextStarted(splash);
        // setup() creates, starts, resumes and shows the activity built from the intent the splash
        // queued.
        final Activity screen = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.tv_annual_earnings_num)).length() > 0;
            }
        });
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getClass().getSimpleName();
        // TextView subclasses such as buttons print their text, and empty ones print nothing. A
        // ViewPager is summed up as its page count under its parent's class name instead of being
        // descended into. Other groups recurse in child order.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            System.out.println(view.getParent().getClass().getSimpleName() + ": "
                    + ((ViewPager) view).getAdapter().getCount() + " pages");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
