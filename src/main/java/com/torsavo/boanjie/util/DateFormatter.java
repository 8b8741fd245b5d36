/*
 * Both overloads format through a SimpleDateFormat built for the call in the default locale. The
 * two-argument one falls back to the one-argument one for any type but TYPE_DATE.
 */
package com.torsavo.boanjie.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text of millisecond timestamps in the device's time zone.
 */
public class DateFormatter {

    /** Type for {@link #format(long, int)}: the date alone, "2018-06-30". */
    public static final int TYPE_DATE = 1;

    private DateFormatter() {
    }

    /** Date and time, "2018-06-30 14:05:09"; its first 10 characters are the date. */
    public static String format(long time) {
        // A new formatter on each call means none is shared between threads; the time is
        // milliseconds since the epoch.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /** {@link #TYPE_DATE} gives "2018-06-30"; any other type the date and time. */
    public static String format(long time, int type) {
        if (type == TYPE_DATE) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
        }
        return format(time);
    }
}
