// Stand-in for ru.evotor.utils.AbbreviationUtils (vendor utility library, not served by any registry):
// the string helpers the app calls, with real behaviour.
package ru.evotor.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AbbreviationUtils {
    /** The first maxLength characters (null stays null). */
    public static String abbreviate(String s, int maxLength) {
        return StringUtils.left(s, maxLength);
    }

    /** "-" for null or empty values. */
    public static String orDash(Object value) {
        return value == null || value.toString().isEmpty() ? "-" : value.toString();
    }

    /** Enum names joined by commas; parseEnumList reads it back. */
    public static String enumListToString(Collection<? extends Enum<?>> values) {
        List<String> names = new ArrayList<>();
        if (values != null) {
            for (Enum<?> value : values) {
                names.add(value.name());
            }
        }
        return StringUtils.join(names, ",");
    }

    /** Names that are not constants of the enum are skipped. */
    public static <E extends Enum<E>> List<E> parseEnumList(Class<E> type, String text) {
        List<E> result = new ArrayList<>();
        for (String name : StringUtils.split(StringUtils.defaultString(text), ',')) {
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equals(name.trim())) {
                    result.add(constant);
                }
            }
        }
        return result;
    }

    /** Cuts the text into pieces of length characters (the last may be shorter). */
    public static List<String> splitByLength(String text, int length) {
        List<String> result = new ArrayList<>();
        if (text != null) {
            for (int i = 0; i < text.length(); i += length) {
                result.add(text.substring(i, Math.min(text.length(), i + length)));
            }
        }
        return result;
    }

    /** "007" gives "7"; a zero before the point or a lone zero stays. */
    public static String stripLeadingZeros(String text) {
        return text == null ? null : text.replaceFirst("^0+(?=\\d)", "");
    }
}
