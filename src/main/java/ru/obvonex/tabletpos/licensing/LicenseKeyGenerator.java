/*
 * Builds a dash-separated product key from a device id, a model name and other build strings.
 * generateKey assembles a hex buffer with an 8-character header followed by a body. The header is
 * a fixed marker, a length slot, another fixed marker and a checksum slot. The body is the key
 * type code, the masked device id, the encoded model name and a short hash of the remaining
 * strings. The body is then re-encoded as 32 base-36 digits. After that the length slot is filled
 * in, then the checksum slot, in that order, because the checksum covers the length.
 */
package ru.obvonex.tabletpos.licensing;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;
import ru.evotor.utils.AbbreviationUtils;
import ru.evotor.utils.HexUtils;
import ru.evotor.utils.Sha1Utils;

public class LicenseKeyGenerator {
    public enum KeyType {
        ANDROID_ID_BASED("01"), INSTALLATION_SEQ_BASED("02");

        private KeyType(String code) {
            this.code = code;
        }

        private String code;
    }

    ;

    /**
     * There is one seed byte for each byte of a 16-digit device id.
     */
    private static final byte[] seedBytes = {0, 0, 0, 0, 0, 0, 0, 0};

    public static String generateKey(KeyType keyType, String deviceId, String modelName, String... softwareComps) {

        // Model name must also be non-null, because encodeModelName lowercases it.
        if (keyType == null)
            throw new NullPointerException();
        if (deviceId == null)
            throw new NullPointerException();

        // Ids shorter than 16 hex digits get leading zeros, which gives 8 bytes.
        deviceId = StringUtils.leftPad(deviceId, 16, "0");

        final StringBuilder buffer = new StringBuilder();
        buffer.append("0A");
        buffer.append("00"); // key length, filled in below

        buffer.append("09");
        buffer.append("00"); // checksum, filled in below

        buffer.append(keyType.code);

        buffer.append(maskDeviceId(deviceId));
        buffer.append(encodeModelName(modelName));
        buffer.append(hashParts(softwareComps));

        // re-encode the hex body after the 8-char header as 32 base36 digits
        final String base36 = Base36Encoder.encodeBase36(HexUtils.toBytes(buffer.substring(8)), 32);
        // The body is 2+16+16+6 = 40 hex digits, or 20 bytes, which fits in 32 base-36 digits, so
        // no digits are cut. The buffer becomes 8 + 32 = 40 characters.
        buffer.replace(8, buffer.length(), base36); // replace existing key string with newly created
        // The length is written as one hex byte, which is 40 here.
        buffer.replace(2, 4, HexUtils.toHex((byte) buffer.length())); // substitute product key length
        // The checksum skips its own slot but covers the length slot, so it must run after that
        // slot is filled.
        buffer.replace(6, 8, checksum(buffer.substring(0, 6) + buffer.substring(8))); // substitute product key checksum

        return StringUtils.join(AbbreviationUtils.splitByLength(buffer.toString(), 12), "-");
    }

    /**
     * Adds the UTF-8 bytes into a single byte, so the sum wraps modulo 256. For example, bytes 200
     * and 100 give 44. If the encoding fails, the checksum is "00".
     */
    private static String checksum(String input) {
        byte[] bytes = null;
        try {
            bytes = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "00";
        }

        byte b = 0;
        for (byte anEncoded : bytes) {
            b += anEncoded;
        }

        return HexUtils.toHex(b);
    }

    private static String maskDeviceId(String androidId) {
        byte[] bArray = HexUtils.toBytes(androidId);
        for (int i = 0; i < bArray.length; i++) {
            bArray[i] ^= seedBytes[i];
        }
        return HexUtils.toHex(bArray);
    }

    // encodes the model name as 16 hex digits
    private static String encodeModelName(String modelName) {
        // lowercase, reduce available chars count
        modelName = modelName.toLowerCase();
        modelName = modelName.replaceAll("[^0-9a-z ]", "-");
        // pad or cut to exactly 12 chars
        modelName = StringUtils.rightPad(modelName, 12, " ");
        modelName = StringUtils.left(modelName, 12);

        String chars = "01234567890abcdefghijklmnopqrstuvwxyz- ";

        BigInteger model = BigInteger.ZERO;
        for (int i = 0; i < modelName.length(); i++) {
            // Each character's position in chars is weighted by a power of the length of chars,
            // with the first character as the lowest digit.
            model = model.add(BigInteger.valueOf(chars.indexOf(modelName.charAt(i))).multiply(BigInteger.valueOf(chars.length()).pow(i)));
        }
        // Twelve digits in this base stay below 2^64, so padding always gives exactly 16 hex
        // digits.
        return StringUtils.leftPad(model.toString(16), 16, "0");
    }

    private static String hashParts(String[] parts) {
        // Keeps the first 6 hex digits of the SHA-1 of the strings joined without a separator, so
        // their order changes the hash.
        return StringUtils.left(Sha1Utils.sha1("" + StringUtils.join(parts)), 6);
    }
}
