// Stand-in for ru.evotor.utils.Sha1Utils (vendor utility library, not served by any registry):
// SHA-1 of the UTF-8 text, as uppercase hex.
package ru.evotor.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Utils {
    public static String sha1(String text) {
        try {
            return HexUtils.toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
