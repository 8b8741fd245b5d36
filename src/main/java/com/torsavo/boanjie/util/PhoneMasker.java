/*
 * One stateless method that replaces a run of characters with '*'.
 */
package com.torsavo.boanjie.util;

/**
 * Hides the middle of phone and card numbers.
 */
public class PhoneMasker {

    private PhoneMasker() {
    }

    /**
     * Puts '*' in place of {@code count} characters from index {@code start} (as far as the text
     * goes): ("13812345678", 3, 4) gives "138****5678", a 19-digit card with (6, 9) shows its
     * first 6 and last 4 digits. Null comes back as null.
     */
    public static String mask(String number, int start, int count) {
        // A start outside the text, or a count of zero or less, gives the text back unchanged.
        if (number == null || start < 0 || start >= number.length() || count <= 0) {
            return number;
        }
        // The run stops at the end of the text: ("1234", 2, 5) gives "12**".
        int end = Math.min(number.length(), start + count);
        StringBuilder sb = new StringBuilder(number);
        for (int i = start; i < end; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }
}
