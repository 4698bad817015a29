/*
 * Drives the database screen end to end: a goods row with code '71' is inserted straight into
 * SQLite, a backup zip is created through the screen, the row is deleted, and the backup is then
 * picked for restore. The test launches the RestoreActivity intent the screen started and waits
 * for it to finish. It then resumes the database screen, which starts InitializationActivity, and
 * checks once more. The order matters: the row must exist when the backup is written and be gone
 * before the restore, so that finding it again at the end proves the restored file is the one in
 * use.
 */
package ru.obvonex.tabletpos.storage;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.DatabaseActivity;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import ru.obvonex.tabletpos.ui.screen.RestoreActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A backup saved from the database screen is restored from it, and the app starts on it. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void backupIsRestoredFromTheDatabaseScreen() throws Exception {
        // Marking external storage as mounted gives the backup a directory under
        // Environment.getExternalStorageDirectory; mkdirs makes sure that directory exists before
        // the picker is pointed at it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // The controller, not just the activity, is kept so that the screen can later be paused
        // and resumed.
        ActivityController<DatabaseActivity> controller = Screens.databaseScreenController();
        DatabaseActivity screen = controller.get();
        SQLiteDatabase db = Screens.openDb();
        // Code '71' marks the row: it is present in the backup, deleted before the restore, and
        // expected back afterwards.
        db.execSQL("INSERT INTO COMMODITY (CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, IS_GROUP, TYPE, SELL_FORBIDDEN) "
                + "VALUES ('71', '71', 'Сыр', 'СЫР', 0, 'NORMAL', 0)");
        db.close();

        screen.findViewById(R.id.button_create).performClick();
        Screens.pickFile(storage);
        ((EditText) Screens.dialog().findViewById(R.id.et_filename)).setText("kopia");
        Screens.click(R.id.btn_ok);
        File backup = new File(storage, "kopia.zip");
        assertTrue(backup.isFile());
        Screens.click(R.id.button_done);

        db = Screens.openDb();
        db.execSQL("DELETE FROM COMMODITY WHERE CODE = '71'");
        db.close();

        screen.findViewById(R.id.button_restore).performClick();
        // The picker is first pointed at the directory and then at the backup file inside it.
        Screens.pickFile(storage);
        Screens.pickFile(backup);
        Screens.click(R.id.button_yes);
        Intent restore = Screens.next(screen);
        assertEquals(RestoreActivity.class.getName(), restore.getComponent().getClassName());
        // The restore screen receives the backup's full path in the "inFilename" extra.
        assertEquals(backup.getPath(), restore.getStringExtra("inFilename"));
        RestoreActivity restoring = StartChain.launch(RestoreActivity.class, restore).get();
        StartChain.runUntilDone(restoring, 60000);

        // back on the database screen the engine is not ready: the app starts again on the restored database
        controller.pause().resume();
        // The resume is what makes the screen start InitializationActivity, whose run reopens the
        // restored database before the row is read.
        Intent init = Screens.next(screen);
        assertEquals(InitializationActivity.class.getName(), init.getComponent().getClassName());
        StartChain.runUntilDone(StartChain.launch(InitializationActivity.class, init).get(), 60000);
        db = Screens.openDb();
        assertEquals("Сыр", Screens.one(db, "SELECT NAME FROM COMMODITY WHERE CODE = '71'"));
        db.close();
    }
}
