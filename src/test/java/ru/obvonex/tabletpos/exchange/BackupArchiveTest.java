/*
 * Tests DatabaseBackup on the plain Application rather than the app's own, so no sign-in chain
 * runs. One test backs up a database file and an image, changes both, restores and compares. The
 * other builds a zip by hand with one entry climbing above the files folder and one inside it,
 * then restores it.
 */
package ru.obvonex.tabletpos.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;

import ru.obvonex.tabletpos.engine.DatabaseBackup;
import ru.obvonex.tabletpos.engine.DatabaseBackupHelper;

/**
 * The backup archive: it carries the database, the images and the marker that restore checks,
 * and restore writes nothing outside the app's files folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupArchiveTest {

    @Test
    public void backupPassesTheRestoreCheckAndRestoresTheDatabaseAndImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The database is stood in by a text file at the path for that name; only its bytes are
        // compared after restore.
        File db = app.getDatabasePath("tabletposDB");
        FileUtils.writeStringToFile(db, "database v1", StandardCharsets.UTF_8);
        // The image lives under the files folder's images subfolder, which restore has to
        // recreate.
        File image = new File(app.getFilesDir(), "images/1.png");
        FileUtils.writeStringToFile(image, "picture", StandardCharsets.UTF_8);
        File zip = new File(app.getCacheDir(), "backup.zip");

        // backup returns true once the archive is written to the cache path.
        assertTrue(DatabaseBackup.backup(app, zip.getPath()));
        // no "sm2" entry of the other flavor: DatabaseActivity lets the archive through to restore
        assertTrue(DatabaseBackupHelper.isInvalidArchive(zip.getPath()));

        // Both are changed after the backup, so the checks below can only pass if restore wrote
        // them from the archive.
        FileUtils.writeStringToFile(db, "changed", StandardCharsets.UTF_8);
        FileUtils.deleteQuietly(new File(app.getFilesDir(), "images"));
        assertTrue(DatabaseBackup.restore(app, zip.getPath()));
        // A byte comparison shows the database came back exactly as it was archived.
        assertArrayEquals("database v1".getBytes(StandardCharsets.UTF_8), FileUtils.readFileToByteArray(db));
        assertTrue(image.isFile());
    }

    @Test
    public void restoreSkipsEntriesLeadingOutOfTheFilesFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getCacheDir(), "evil.zip");
        // The archive is finished by try-with-resources before restore opens it.
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(zip)) {
            // "../" resolves to the files folder's parent, where the assertion below looks.
            out.putArchiveEntry(new ZipArchiveEntry("../outside.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
            out.putArchiveEntry(new ZipArchiveEntry("utm/inside.txt"));
            out.write("y".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }

        // restore still reports success although one entry is skipped.
        assertTrue(DatabaseBackup.restore(app, zip.getPath()));
        assertFalse(new File(app.getFilesDir().getParentFile(), "outside.txt").exists());
        // The entry inside the folder is written, so only the climbing entry is dropped, not the
        // whole archive.
        assertTrue(new File(app.getFilesDir(), "utm/inside.txt").isFile());
    }
}
