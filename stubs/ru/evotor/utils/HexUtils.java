// Stand-in for ru.evotor.utils.HexUtils (vendor utility library, not served by any registry):
// hex encoding and decoding, handed on to the project's own org.apache.codec.hex.Hex (uppercase digits).
// Text that is not hex (odd length, other characters, null) decodes to an empty array.
package ru.evotor.utils;

import java.util.Arrays;

import org.apache.codec.hex.Hex;

public class HexUtils {
    public static byte[] toBytes(String hex) {
        byte[] bytes = Hex.decodeHex(hex);
        return bytes == null ? new byte[0] : bytes;
    }

    public static byte[] hexToBytes(String hex) {
        return toBytes(hex);
    }

    public static String toHex(byte[] bytes) {
        return Hex.encodeHex(bytes);
    }

    public static String toHex(byte[] bytes, int from, int to) {
        return Hex.encodeHex(Arrays.copyOfRange(bytes, from, to));
    }

    public static String toHex(byte b) {
        return Hex.encodeHex(new byte[] {b});
    }

    public static String bytesToHex(byte[] bytes) {
        return Hex.encodeHex(bytes);
    }
}
