/*
 * Both checks are stateless and return false for null rather than throwing.
 */
package com.torsavo.boanjie.util;

import java.util.regex.Pattern;

/**
 * Checks of identity numbers and the mobile number the user logs in with.
 */
public class IdCardValidator {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID18 = Pattern.compile("^\\d{17}[0-9Xx]$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    private IdCardValidator() {
    }

    /** A mainland mobile number: 11 digits, "1" then 3-9 then nine digits. */
    public static boolean isValidMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * An 18-character resident ID: 17 digits and a check character equal to
     * "10X98765432"[sum(digit[i] * weight[i]) % 11] (X in either case).
     */
    public static boolean validateIdCard(String id) {
        // The pattern fixes the length at 18 and makes the first 17 characters digits, which the
        // loop below relies on.
        if (id == null || !ID18.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each character minus '0' gives its digit from 0 to 9, which is multiplied by the
            // weight at the same index.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 lies between 0 and 10, so it is always an index into the 11-character
        // CHECK_CHARS; upper-casing lets a lower-case x match X.
        return Character.toUpperCase(id.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
    }
}
