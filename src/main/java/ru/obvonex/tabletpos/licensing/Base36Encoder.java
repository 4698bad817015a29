/*
 * Converts a byte array to an uppercase base-36 string of fixed width, reading the bytes as an
 * unsigned big-endian number.
 */
package ru.obvonex.tabletpos.licensing;

import java.math.BigInteger;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

class Base36Encoder {
    static String encodeBase36(byte[] base256, int desiredLength) {
        // make positive BigInteger
        byte[] positiveBase256 = new byte[base256.length + 1];
        System.arraycopy(base256, 0, positiveBase256, 1, base256.length);

        // The extra leading zero byte keeps BigInteger from reading a set top bit as a negative
        // sign.
        String result = new BigInteger(positiveBase256).toString(36);
        result = result.toUpperCase(Locale.US);
        result = StringUtils.leftPad(result, desiredLength, '0');
        // Short results are zero-padded and long ones keep their leading digits. For example,
        // bytes {0xFF} at width 4 give 0073.
        return StringUtils.left(result, desiredLength);
    }
}
