// Stand-in for ru.evotor.utils.ByteUtils (vendor utility library, not served by any registry): bytes as hex text.
package ru.evotor.utils;

public class ByteUtils {
    public static String bytesToString(byte[] bytes) {
        return HexUtils.toHex(bytes);
    }
}
