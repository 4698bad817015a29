// Stand-in for ru.evotor.utils.FileUtils (vendor utility library, not served by any registry):
// the file helpers the app calls, doing the work through commons-io and the Android APIs.
package ru.evotor.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class FileUtils {
    /** false when the file cannot be written. */
    public static boolean writeBytes(File file, byte[] data) {
        try {
            org.apache.commons.io.FileUtils.writeByteArrayToFile(file, data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The UTF-8 byte order mark. */
    public static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    /** The text in UTF-8 behind a byte order mark; false when the file cannot be written. */
    public static boolean writeTextWithBom(File file, String text) {
        return writeBytes(file, ("\uFEFF" + text).getBytes(StandardCharsets.UTF_8));
    }

    public static void writeTextToInternalFile(Context context, String fileName, String text) {
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the stream to its end as UTF-8 and closes it; "" when it cannot be read. */
    public static String readAll(InputStream in) {
        try {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static String[] getExternalStorageDirs() {
        return new String[] {Environment.getExternalStorageDirectory().getPath()};
    }

    /** By the name: ends with ".zip", in any case. */
    public static boolean isZipFile(String path) {
        return path != null && path.toLowerCase().endsWith(".zip");
    }

    /** Names of the plain files in the directory; empty when it cannot be listed. */
    public static List<String> listFileNames(File directory) {
        List<String> names = new ArrayList<>();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Hands the paths (null ones left out) to the media scanner, so they show over USB. */
    public static void scanFiles(Context context, String... paths) {
        List<String> list = new ArrayList<>();
        for (String path : paths) {
            if (path != null) {
                list.add(path);
            }
        }
        MediaScannerConnection.scanFile(context, list.toArray(new String[0]), null, null);
    }
}
