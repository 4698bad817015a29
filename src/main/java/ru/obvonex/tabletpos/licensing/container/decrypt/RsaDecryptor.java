/*
 * Decrypts a license with an RSA public key embedded as hex X.509 bytes. The input is 256-byte
 * ciphertext blocks followed by a 4-byte checksum. Each block is decrypted on its own and the
 * plaintexts are joined in order. LicenseCodec.checksum over the joined plaintext must equal the
 * trailing four bytes as read by LicenseCodec.bytesToInt. A checksum mismatch or any of the caught
 * cryptographic exceptions yields null instead of a result.
 */
package ru.obvonex.tabletpos.licensing.container.decrypt;

import android.annotation.SuppressLint;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import ru.obvonex.tabletpos.licensing.LicenseCodec;
import ru.obvonex.tabletpos.licensing.model.Product;
import ru.evotor.utils.HexUtils;

/**
 * Расшифровывает данные с помощью ключа, зашитого в библиотеку
 */
public class RsaDecryptor implements Decryptor {

    @SuppressLint("GetInstance")
    @Override
    public byte[] decrypt(Product product, byte[] input) {

        try {
            // The key is rebuilt from its hex X.509 encoding on every call. Decrypting with a
            // public key means the data is expected to have been encrypted with the matching
            // private key.
            PublicKey publicKey  = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(
                    HexUtils.hexToBytes(
                            "30820122300D06092A864886F70D01010105000382010F003082010A0282010100A4F05E4F18CFAF818C5D383E24D51FB44F90E0E9A5BAD9B7372284E5C33DB1F26B84AF764808B34E64FC3641743BB5F59AF78633553AF4FE1F1D962B202EA8F64C7E59A9384E409B5E36F83F40A81AA1EED316EA44DABBECB00B49898EF607C82990A5CF0F5987BB47F671E1199B2F0E05F9928BFE2C9A57BB381ED395B2A6DAAC1DCC64FB9971254B9A6E03DAAA7C6B8D1582713909879B979C85A7259630DA17DB34084C12E8A7DA454AA64D6C482CEE07D28D90386D2A6EC950097E0D94BCB38BA97F626EE7B78C5D6076F2F32F8E052DDEF4A99913DDFF84BEE8F023E9FE64B52F38E278A366C9705CF9F5F0AFD68F22BB2E350C1BE71899A04785A3FBEB0203010001"
                    )
                )
            );

            // With PKCS#1 padding, doFinal strips the padding, so each block's plaintext is
            // shorter than the block. ECB here only means that each block is decrypted
            // independently.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            final int total = input.length;
            // This must equal the key's modulus length in bytes, because every RSA ciphertext
            // block has exactly that length.
            final int BLOCK_SIZE = 256;

            // Blocks are collected first and their lengths summed in all, because a plaintext's
            // size is only known after its doFinal.
            final List<byte[]> blocks = new LinkedList<>();

            int all = 0;

            // последние 4 байта - контрольная сумма
            for (int it = 0; it < total - 4; it += BLOCK_SIZE) {

                // Example: a 516-byte input gives passes at offsets 0 and 256, both below 512.
                // Bytes 512 to 515 are left as the checksum.
                final byte[] decoded = cipher.doFinal(input, it, BLOCK_SIZE);

                blocks.add(decoded);
                all += decoded.length;
            }

            // The blocks are concatenated in decryption order into an array of exactly all bytes.
            final byte[] decoded = new byte[all];

            int position = 0;

            for (byte[] block : blocks) {
                System.arraycopy(block, 0, decoded, position, block.length);

                position += block.length;
            }

            // The checksum is computed over the joined plaintext, not the ciphertext.
            int crc = LicenseCodec.checksum(decoded, decoded.length);
            // The last four input bytes are combined into the declared checksum, in the byte order
            // that bytesToInt uses.
            int declared = LicenseCodec.bytesToInt(
                    input[input.length - 4],
                    input[input.length - 3],
                    input[input.length - 2],
                    input[input.length - 1]
            );

            if (declared == crc) {
                return decoded;
            }

        } catch (InvalidKeySpecException
                | NoSuchAlgorithmException
                | IllegalBlockSizeException
                | BadPaddingException
                | InvalidKeyException
                | NoSuchPaddingException ignored) { }

        // A checksum mismatch falls through to here, just like a swallowed cryptographic
        // exception, so callers see null in both cases.
        return null;
    }
}
