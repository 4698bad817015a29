/*
 * Produces this device's license key and, separately, an RSA transform of a key string.
 * getDeviceKey picks an identity. It uses ANDROID_ID when isUsableAndroidId accepts it, and
 * otherwise a random id kept in a file in the app's files directory. It then passes that identity,
 * the key type and build properties to LicenseKeyGenerator. encryptWithRsa does not use that path
 * and returns a short hex string or null.
 */
package ru.obvonex.tabletpos.licensing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.IOUtils;
import ru.evotor.utils.HexUtils;

public class DeviceId {

    public static String getDeviceKey(Context context) {
        LicenseKeyGenerator.KeyType keyType;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // No ANDROID_ID at all is treated like an empty one: the installation id is used.
        deviceId = deviceId == null ? "" : deviceId.replace("-", "").trim();

        // The key type records the source, ANDROID_ID_BASED or INSTALLATION_SEQ_BASED, and ends up
        // in the key's type code.
        if (isUsableAndroidId(deviceId)) {
            keyType = LicenseKeyGenerator.KeyType.ANDROID_ID_BASED;
        } else {
            deviceId = InstallationId.getId(context);
            keyType = LicenseKeyGenerator.KeyType.INSTALLATION_SEQ_BASED;
        }

        // Build.MODEL is encoded into the key by itself. The remaining build fields only add a
        // short hash.
        String key = LicenseKeyGenerator.generateKey(keyType, deviceId, Build.MODEL, Build.BOARD, Build.BRAND, Build.CPU_ABI, Build.DEVICE, Build.SERIAL);
        return key;
    }

    @SuppressLint({"GetInstance", "TrulyRandom"})
    public static String encryptWithRsa(String keyString) {
        String result = null;
        try {

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(HexUtils.toBytes("PKCS8_PRIVATE_KEY_HEX_PLACEHOLDER"));

            PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);

            byte[] encodedBytes = cipher.doFinal(keyString.getBytes("UTF-8"));

            // keep only the last 16 bytes
            if (encodedBytes.length > 16) {
                // Only the last 16 bytes of the cipher output are returned, as hex.
                result = HexUtils.toHex(encodedBytes, encodedBytes.length - 16, encodedBytes.length);
            } else {
                result = HexUtils.toHex(encodedBytes);
            }
        } catch (InvalidKeySpecException | NoSuchAlgorithmException | IllegalBlockSizeException
                | BadPaddingException | InvalidKeyException | NoSuchPaddingException
                | UnsupportedEncodingException e) {
            result = null;
        }

        return result;
    }

    private static boolean isUsableAndroidId(String deviceId) {
        // Rejects empty ids, one fixed id value, ids made only of zeros and any id with a non-hex
        // character. For example, "0000" and "12g4" fail, and "a1b2" passes.
        if (TextUtils.isEmpty(deviceId)
                || "9774d56d682e549c".equalsIgnoreCase(deviceId)
                || (deviceId.replace("0", "").isEmpty()) // all zeros ID.
                || (!deviceId.matches("[0-9A-Fa-f]+")) // hex digits only
                )
            return false;
        return true;
    }

    /**
     * A random id is created once per app data directory and cached in a static field for the life
     * of the process. getId is synchronized so that only one thread at a time can check for the
     * file or create it.
     */
    private static class InstallationId {

        private static String cachedId = null;

        public static synchronized String getId(Context context) {
            if (cachedId == null) {
                File installationFile = new File(context.getFilesDir(), "INSTALLATION");

                try {
                    if (!installationFile.exists())
                        writeNewId(installationFile);
                    cachedId = readIdFile(installationFile);

                } catch (Exception e) {
                    // Any I/O failure reaches the caller as an unchecked RuntimeException.
                    throw new RuntimeException(e);
                }
            }
            return cachedId;
        }

        private static String readIdFile(File file) throws IOException {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                // Reads the whole file, with its length cast to int, and decodes it with the
                // platform default charset.
                byte[] bytes = new byte[(int) raf.length()];
                raf.readFully(bytes);
                raf.close();
                return new String(bytes);
            } finally {
                raf.close();
            }
        }

        private static void writeNewId(File file) throws IOException {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] bytes = new byte[8];
                // Eight random bytes are stored as hex. An existing file would be overwritten, but
                // getId calls this only when the file is absent.
                new Random().nextBytes(bytes);
                out.write(HexUtils.toHex(bytes).getBytes());
            } finally {
                IOUtils.closeQuietly(out);
            }
        }
    }
}
