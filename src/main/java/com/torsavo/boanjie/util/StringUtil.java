/*
 * One stateless masking method that keeps both ends of a text.
 */
package com.torsavo.boanjie.util;

/**
 * Text helpers.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * Keeps the first {@code front} and the last {@code end} characters and puts '*' in place of
     * each one between: ("6222021234567890", 4, 3) gives "6222*********890", ("张三丰", 1, 0)
     * gives "张**". Text no longer than front + end, and null, come back unchanged.
     */
    public static String mask(String text, int front, int end) {
        // Negative counts also return the text unchanged.
        if (text == null || front < 0 || end < 0 || text.length() <= front + end) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, front));
        // The loop writes length - front - end stars: 16 - 4 - 3 = 9 for the card number above.
        for (int i = front; i < text.length() - end; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - end)).toString();
    }
}
