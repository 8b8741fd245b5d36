/*
 * Each operation turns both doubles into BigDecimal through their shortest decimal text, computes
 * exactly, and turns the result back into a boxed Double; the class keeps no state.
 */
package com.torsavo.boanjie.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles (through BigDecimal), so that amounts such as
 * 0.1 + 0.2 or 100000 - 35000.35 come out without binary rounding noise.
 */
public class ArithmeticUtils {

    /** Places kept by {@link #divide}. */
    private static final int DIVIDE_SCALE = 10;

    private ArithmeticUtils() {
    }

    public static Double subtract(double a, double b) {
        // subtract(100000, 35000.35) gives 64999.65, where plain double subtraction can leave
        // trailing binary digits.
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    public static Double multiply(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    /** a / b to 10 places, half up; a zero divisor gives 0. */
    public static Double divide(double a, double b) {
        if (b == 0) {
            return 0.0;
        }
        // divide(1, 3) gives 0.3333333333; the zero check above comes first because BigDecimal
        // division by zero throws.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), DIVIDE_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
