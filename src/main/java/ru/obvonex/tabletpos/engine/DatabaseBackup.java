/*
 * Copies the app's data to and from a single archive, holding Locks.primaryLock for the whole of
 * each call. backup zips the main and log databases, the images and utm folders and any file from
 * DatabaseBackupHelper.getBackupFile, then deletes that extra file. restore either unpacks such an
 * archive or, for a non-zip file, copies it over the main database. I/O failures are reported as
 * false rather than thrown.
 */
package ru.obvonex.tabletpos.engine;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import ru.obvonex.common.ZipUtils;
import ru.obvonex.tabletpos.Locks;
import ru.evotor.utils.FileUtils;

public abstract class DatabaseBackup {
    private static final Pattern BACKUP_NAME_PATTERN = Pattern.compile("tabletposDB_([0-9]+_[0-9]+).zip");

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so an entry "../x" under
     * /data/files resolves outside and fails. The separator suffix stops /data/files2 from
     * counting as inside /data/files. An IOException while resolving counts as outside.
     */
    private static boolean isWithinDirectory(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Восстановить данные из файла, который является результатом резервного копирования.
     *
     * @param path Путь к файлу
     * @return true - успех, false - ошибка
     */
    public static boolean restore(final Context context, String path) {
        // A null path fails before the lock is taken.
        if (path == null)
            return false;

        Locks.primaryLock.lock();

        try {
            if (FileUtils.isZipFile(path)) {
                try {
                    final File filesDir = context.getFilesDir();
                    final File imagesDir = new File(filesDir, "images");

                    // The old images folder is removed first so that the archive's images replace
                    // it completely. If it cannot be deleted, restore returns false before
                    // anything is extracted.
                    if (imagesDir.exists() && !org.apache.commons.io.FileUtils.deleteQuietly(imagesDir)) {
                        return false;
                    }

                    ZipUtils.extract(new File(path), new ZipUtils.EntryResolver() {
                        @Override
                        public File resolve(ZipArchiveEntry entry) {
                            // The main database entry is redirected to the app's database path.
                            // The log database entry, and any entry whose path falls outside the
                            // files folder, resolve to null. Every other entry lands under the
                            // files folder at its own relative name.
                            if (entry.getName().equals("tabletposDB"))
                                return context.getDatabasePath("tabletposDB");
                            else if (entry.getName().equals("logDB")) {
                                return null;
                            }
                            File target = new File(filesDir, entry.getName());
                            if (!isWithinDirectory(filesDir, target)) {
                                return null;
                            }
                            return target;
                        }
                    });
                    return true;
                } catch (IOException e) {
                    return false;
                }
            } else {
                try {
                    File file = new File(path);
                    File databasePath = context.getDatabasePath("tabletposDB");

                    if (databasePath == null) {
                        return false;
                    }

                    // Overwrites the main database file with the given file; an IOException is
                    // swallowed and the method falls through to the final false.
                    org.apache.commons.io.FileUtils.copyFile(file, databasePath);
                    return true;
                } catch (IOException e) {}
            }
        } finally {
            Locks.primaryLock.unlock();
        }

        return false;
    }

    /**
     * Резервное коприрование данных
     *
     * @param path путь к файлу; если это не zip-файл, к нему добавляется расширение ".zip"
     */
    public static boolean backup(Context context, String path) {
        Locks.primaryLock.lock();
        try {
            if (!FileUtils.isZipFile(path))
                path += ".zip";
            try {
                // DatabaseBackupHelper returns null here, so the last pack argument is null and
                // commons-io deleteQuietly, which accepts null, deletes nothing.
                File backupFile = DatabaseBackupHelper.getBackupFile(context);

                ZipUtils.pack(
                        path,
                        context.getDatabasePath("tabletposDB").getPath(),
                        context.getDatabasePath("logDB").getPath(),
                        new File(context.getFilesDir(), "images").getPath(),
                        new File(context.getFilesDir(), "utm").getPath(),
                        backupFile == null ? null : backupFile.getPath()
                        );

                org.apache.commons.io.FileUtils.deleteQuietly(backupFile);

                File file = new File(path);
                FileUtils.scanFiles(context, new String[]{file.getPath(), file.getParent()});
                return true;
            } catch (IOException e){
                return false;
            }
        } finally {
            Locks.primaryLock.unlock();
        }
    }
}
