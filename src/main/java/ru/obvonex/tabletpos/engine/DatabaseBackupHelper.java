package ru.obvonex.tabletpos.engine;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import ru.obvonex.common.ZipUtils;
import ru.evotor.utils.FileUtils;

public class DatabaseBackupHelper extends DatabaseBackup {

    /**
     * True when the file is not a zip or has no "sm2" entry. An IOException from the check
     * propagates to the caller.
     */
    public static boolean isInvalidArchive(String path) throws IOException {
        return (!FileUtils.isZipFile(path) || !ZipUtils.containsEntry("sm2", new File(path)));
    }

    /**
     * The "sm2" marker that backup packs along, which isInvalidArchive looks for; null when it
     * cannot be made.
     */
    public static File getBackupFile(Context context) {
        File marker = new File(context.getCacheDir(), "sm2");
        try {
            marker.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return marker;
    }

}
