// Stand-in for ru.evotor.utils.StringUtils (vendor utility library, not served by any registry).
package ru.evotor.utils;

public class StringUtils {
    public static String orDash(Object value) {
        return AbbreviationUtils.orDash(value);
    }
}
