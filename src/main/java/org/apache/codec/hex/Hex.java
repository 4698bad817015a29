/*
 * Converts between byte arrays and hexadecimal text, two characters per byte with the high nibble
 * first. The static block fills DIGITS with uppercase digits for encoding and DECODE_TABLE,
 * indexed by character code, for decoding, so both methods depend on it having run. Decoding
 * accepts upper- and lowercase digits and returns null for null input, an odd length, or any
 * character that is not a hex digit; encoding returns null only for null input.
 */
package org.apache.codec.hex;

public final class Hex {
    /**
     * Maps each character code below 128 to its digit value 0 to 15, or to -1 when the character
     * is not a hex digit.
     */
    private static final byte[] DECODE_TABLE;
    private static final char DIGITS[] = new char[16];

    static {
        DECODE_TABLE = new byte[128];
        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0');
        }

        for (int i = 'F'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A' + 10);
        }

        for (int i = 'f'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 10);
        }
        for (int i = 0; i < 10; i++) {
            DIGITS[i] = (char) ('0' + i);
        }
        for (int i = 10; i <= 15; i++)
            DIGITS[i] = (char) ('A' + i - 10);
    }

    public static String encodeHex(byte data[]) {
        String result;

        if(data == null) {
            result = null;
        } else {
            int l = data.length;
            char[] out = new char[l << 1];

            for (int i = 0, j = 0; i < l; i++) {
                int byteValue = data[i];

                // Java bytes are signed, so -1 becomes 255 here and encodes as "FF"; without this,
                // the shift below would yield a negative DIGITS index.
                if (byteValue < 0)
                    byteValue += 256;
                out[j++] = DIGITS[byteValue >> 4];
                out[j++] = DIGITS[byteValue & 0xF];
            }

            result = new String(out);
        }

        return result;
    }

    public static byte[] decodeHex(String hexData) {
        byte[] result = null;

        if (hexData != null) {
            int length = hexData.length();
            if (length % 2 == 0) {
                char[] data = hexData.toCharArray();
                byte[] out = new byte[length / 2];

                for (int i = 0; i < out.length; i++) {
                    byte hByte;
                    char firstChar = data[i * 2];
                    // Characters at or above 128 lie outside DECODE_TABLE, so they are rejected
                    // before indexing instead of causing an out-of-bounds error.
                    if (firstChar < 128) {
                        hByte = DECODE_TABLE[firstChar];
                    } else {
                        hByte = -1;
                    }

                    if (hByte != -1) {
                        char secondChar = data[i * 2 + 1];
                        byte lByte;
                        if (secondChar < 128) {
                            lByte = DECODE_TABLE[secondChar];
                        } else {
                            lByte = -1;
                        }

                        if (lByte == -1) {
                            return result;
                        }
                        // For "a3", hByte is 10 and lByte is 3, so 10 << 4 | 3 = 163, which the
                        // cast stores as the signed byte -93.
                        out[i] = (byte) ((hByte << 4) | lByte);
                    } else {
                        return result;
                    }
                }

                result = out;
            } else {
                return result;
            }
        }

        return result;
    }

}
