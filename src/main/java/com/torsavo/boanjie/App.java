/*
 * Holds process-wide state in static fields that every screen reads and writes, and keeps the
 * Application instance so code without a Context can reach one through getContext.
 */
package com.torsavo.boanjie;

import android.app.Application;
import android.content.Context;

import com.torsavo.boanjie.model.UserBean;

public class App extends Application {

    private static App instance;

    /** The logged-in user, null for a guest. */
    public static UserBean.UserInfoBean userInfo;

    /** Set to bring HomeActivity back to its first tab on its next resume. */
    public static boolean switchToFirstTab;

    public static boolean loginStarted;

    /**
     * The step certification and card binding route on: 1 after registering, 2 withdraw, 3 recharge,
     * 4 invest, 5 and 6 from the security settings rows.
     */
    public static int currentStep;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }
}
