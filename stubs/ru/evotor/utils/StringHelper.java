// Stand-in for ru.evotor.utils.StringHelper (vendor utility library, not served by any registry).
package ru.evotor.utils;

public class StringHelper {
    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
