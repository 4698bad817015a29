/*
 * Static helpers that read one field of a split record and return null, "" or a default instead of
 * throwing when the index is past the end of the array.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal.position;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.exchange.format.FieldFormatter;

public final class FieldParser
{
    public static Long optionalLong(String[] fields, int field)
    {
        if (fields.length <= field)
            return null;

        return parseLong(fields, field);
    }

    public static Long parseLong(String[] fields, int field)
    {
        Long value = null;
        // A non-numeric value such as "12a" is swallowed and gives null, the same as a null field.
        // Unlike optionalLong, this method throws on an index past the end.
        if (fields[field] != null)
            try {
                value = Long.parseLong(fields[field]);
            } catch (NumberFormatException ex) {
            }

        return value;
    }

    public static String readString(String[] fields, int field)
    {
        if (fields.length <= field)
            return "";

        return FieldFormatter.unescape(fields[field]);
    }

    public static BigDecimal readAmount(String[] fields, int field)
    {
        if (fields.length <= field || fields[field] == null)
            return null;

        return FieldFormatter.parseDecimal(fields[field]);
    }

    public static boolean readFlag(int kit, String flags, boolean def)
    {
        // String.split drops trailing empty parts, so readFlag(1, "1,", true) finds one part and
        // returns the default, while readFlag(1, ",0", true) returns false.
        String[] parts = flags.split(",");

        if (parts.length > kit) {
            String switches = parts[kit].trim();

            if (switches.equals("1")) {
                return true;
            } else if (switches.equals("0")) {
                return false;
            }
        }

        return def;
    }
}
