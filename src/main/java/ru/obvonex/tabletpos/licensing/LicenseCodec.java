package ru.obvonex.tabletpos.licensing;

import java.util.zip.CRC32;

/**
 * Checksum and byte helpers of the licence container, also named Checksum by LicenseDecoder.
 * transform stands for the vendor's licence cipher, which is not part of this code base: it decodes
 * nothing, so a licence of the XOR kind is always refused (CANT_DECODE_LICENSE).
 */
public final class LicenseCodec {
    private LicenseCodec() {
    }

    /** CRC-32 of the first length bytes. */
    public static int checksum(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        return (int) crc.getValue();
    }

    /** Big-endian int from four bytes. */
    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }

    public static byte[] transform(byte[] data, int length, int version, int platform, int id, int subId,
                                   boolean decode, boolean checkCrc) {
        return null;
    }
}
