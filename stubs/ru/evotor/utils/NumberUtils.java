// Stand-in for ru.evotor.utils.NumberUtils (vendor utility library, not served by any registry):
// number parsing, ranges and masks the app calls.
package ru.evotor.utils;

import java.math.BigDecimal;

public class NumberUtils {
    public static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Text as typed or formatted ("1 234,50"): spaces dropped, comma read as the point; empty is zero.
     * Other text throws NumberFormatException.
     */
    public static BigDecimal parseDecimal(String text) {
        String s = text == null ? "" : text.replaceAll("[\\s\\u00A0]", "").replace(',', '.');
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    public static boolean isDecimal(String text) {
        try {
            parseDecimal(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String text, long defaultValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** min <= value <= max; false for a null value. */
    public static <T extends Comparable<T>> boolean isInRange(T min, T max, T value) {
        return value != null && min.compareTo(value) <= 0 && max.compareTo(value) >= 0;
    }

    /** Number of decimal places the value really needs: 1.50 gives 1, 100 gives 0. */
    public static int scale2(BigDecimal value) {
        return Math.max(0, value.stripTrailingZeros().scale());
    }

    /** Puts the digits into the 'd' places of the mask ("+d (ddd) ddd-dddd"), up to the last digit given. */
    public static String applyMask(String digits, String mask) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char c = mask.charAt(i);
            sb.append(c == 'd' ? digits.charAt(next++) : c);
        }
        return sb.toString();
    }
}
