/*
 * Formats numbers for display by going through BigDecimal, so values round from their shortest
 * decimal text rather than from the binary double. The money form reuses the two-place result
 * before grouping, so both forms agree on rounding.
 */
package com.torsavo.boanjie.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Text of amounts and rates. Numbers are rounded half up. {@link #format(double, int)} gives a
 * fixed number of places and no grouping (100000 - 35000 to 2 places is "65000.00", 0.085 * 100
 * to 1 place is "8.5"); {@link #format(double)} gives a plain integer
 * ("25") that Integer.parseInt can read; {@link #formatMoney} groups thousands
 * ("12,345.60").
 */
public class AmountFormatter {

    /**
     * The class holds only static methods; the private constructor prevents instances.
     */
    private AmountFormatter() {
    }

    /** Rounded to a whole number, without grouping: 24.6 gives "25". */
    public static String format(double value) {
        return format(value, 0);
    }

    /** Rounded to {@code scale} places, always showing them, without grouping. */
    public static String format(double value, int scale) {
        // NaN and infinities have no BigDecimal form, since valueOf would throw for them, so they
        // show as zero: "0.00" at two places.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            value = 0;
        }
        // valueOf starts from the double's decimal text, so 2.675 rounds half up to "2.68"; the
        // exact binary value, just below 2.675, would give "2.67".
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** Money with grouping and two places: 12345.6 gives "12,345.60". */
    public static String formatMoney(double value) {
        // US symbols fix the comma and the dot whatever the device locale.
        DecimalFormat format = new DecimalFormat("###,###,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Rounds once through format(value, 2), so the grouping step receives an exact two-place
        // value and cannot round it differently.
        return format.format(new BigDecimal(format(value, 2)));
    }
}
