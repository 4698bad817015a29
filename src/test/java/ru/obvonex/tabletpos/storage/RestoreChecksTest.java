/*
 * Drives a restore through the database screen's UI. From the live database it makes two files on
 * mounted external storage: a plain copy, and a zip holding the database with an empty "sm2"
 * entry. It then deletes one commodity row and picks each file in the restore chooser. The zip
 * must bring up the flavor error with no screen started. The plain file must start
 * RestoreActivity, and once that finishes the deleted row must be back.
 */
package ru.obvonex.tabletpos.storage;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import ru.obvonex.common.ZipUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.DatabaseActivity;
import ru.obvonex.tabletpos.ui.screen.RestoreActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the database screen lets through to restore: a backup of the other flavor (with its "sm2"
 * entry) is refused; a bare database file is restored as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreChecksTest {

    /**
     * Runs once before the class's test.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void otherFlavorIsRefusedAndABareDatabaseRestored() throws Exception {
        // Storage is marked mounted before its directory is created and used for the files below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // Reaching the screen through the menu leaves the live database in place; openDb opens it
        // read-write without the create flag, so it must already exist.
        DatabaseActivity screen = Screens.databaseScreen();
        File live = RuntimeEnvironment.getApplication().getDatabasePath("tabletposDB");
        SQLiteDatabase db = Screens.openDb();
        // The row goes into both copies and is then deleted from the live database, so finding it
        // after the restore shows the restored file was used.
        db.execSQL("INSERT INTO COMMODITY (CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, IS_GROUP, TYPE, SELL_FORBIDDEN) "
                + "VALUES ('81', '81', 'Мёд', 'МЁД', 0, 'NORMAL', 0)");
        db.close();
        File plain = new File(storage, "plain.db");
        FileUtils.copyFile(live, plain);
        // An empty "sm2" file packed next to the database is what makes this zip a backup of the
        // other flavor.
        File marker = new File(storage, "sm2");
        FileUtils.writeStringToFile(marker, "", "UTF-8");
        File other = new File(storage, "other.zip");
        ZipUtils.pack(other.getPath(), live.getPath(), marker.getPath());
        db = Screens.openDb();
        // Deleted only after both copies are made, so the live database differs from them.
        db.execSQL("DELETE FROM COMMODITY WHERE CODE = '81'");
        db.close();

        // First pass: the storage folder, then the zip, confirmed with yes.
        screen.findViewById(R.id.button_restore).performClick();
        Screens.pickFile(storage);
        Screens.pickFile(other);
        Screens.click(R.id.button_yes);
        assertEquals(screen.getString(R.string.database_a_msg_error_restore_from_inconsistent_flavor),
                ((TextView) Screens.dialog().findViewById(R.id.tv_message)).getText().toString());
        // The refused backup must start no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The message is closed so the second restore starts from the bare screen.
        Screens.click(R.id.button_done);

        // Second pass: the same folder, then the bare database file.
        screen.findViewById(R.id.button_restore).performClick();
        Screens.pickFile(storage);
        Screens.pickFile(plain);
        Screens.click(R.id.button_yes);
        Intent restore = Screens.next(screen);
        assertEquals(RestoreActivity.class.getName(), restore.getComponent().getClassName());
        // Runs the restore screen until it is done, waiting up to 60000 ms.
        StartChain.runUntilDone(StartChain.launch(RestoreActivity.class, restore).get(), 60000);
        db = Screens.openDb();
        assertEquals("Мёд", Screens.one(db, "SELECT NAME FROM COMMODITY WHERE CODE = '81'"));
        db.close();
    }
}
