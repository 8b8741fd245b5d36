/*
 * Sends messages to Android's debug log under a single tag.
 */
package com.torsavo.boanjie.util;

import android.util.Log;

/**
 * Debug log under one tag.
 */
public class LogUtil {

    private static final String TAG = "boanjie";

    private LogUtil() {
    }

    public static void log(String message) {
        // String.valueOf lets a null message be logged as "null".
        Log.d(TAG, String.valueOf(message));
    }
}
