/*
 * Returns fixed platform text; the context passed in is not read.
 */
package com.torsavo.boanjie.util;

import android.content.Context;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /** The platform name sent at registration. */
    public static String getPlatform(Context context) {
        // The same value on every call.
        return "Android";
    }
}
