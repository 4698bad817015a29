/*
 * Reports an archive as invalid when the path is not a zip file or lacks an entry named sm2, and
 * supplies backup()'s extra file, which here is always null.
 */
package ru.obvonex.tabletpos.engine;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import ru.obvonex.common.ZipUtils;
import ru.evotor.utils.FileUtils;

public class DatabaseBackupHelper extends DatabaseBackup {

    public static boolean isInvalidArchive(String path) throws IOException {
        return (!FileUtils.isZipFile(path) || !ZipUtils.containsEntry("sm2", new File(path)));
    }

    public static File getBackupFile(Context context) {
        return null;
    }

}
