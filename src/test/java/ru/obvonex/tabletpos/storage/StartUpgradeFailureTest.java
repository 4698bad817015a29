/*
 * Writes a version-1 database at the app's database path, holding only JOURNAL and a MEASURES
 * table with a single 'шт.'. That is the shape the migration steps test shows making the first
 * converter throw. The program is then started, answering yes and saving the old database as
 * old.db in the storage root. The checks after the start are that the saved copy exists, a session
 * is current, and the live database carries version 4008000 with no JOURNAL table and the default
 * administrator.
 */
package ru.obvonex.tabletpos.storage;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.start.StartChain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A database whose upgrade fails (version 1 without the measure the first migration renames): the
 * error is shown, the user's saved copy stays, and the program starts on a new database.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpgradeFailureTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void aFailedUpgradeLeavesANewDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same path Screens.openDb opens after the start.
        File file = app.getDatabasePath("tabletposDB");
        // The databases folder may not exist yet, and openOrCreateDatabase needs its parent.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE JOURNAL (ID INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE MEASURES (ID INTEGER PRIMARY KEY, ACTIVE TEXT, CAPTION TEXT, PRECISION INTEGER, JOURNAL_ID INTEGER)");
        old.execSQL("INSERT INTO MEASURES (CAPTION, PRECISION) VALUES ('шт.', 0)");
        // The stored version is what the start reads to choose where the upgrade begins.
        old.setVersion(1);
        old.close();

        // "old.db" is the name typed into the save chooser, so the copy lands in the storage root.
        File storage = Screens.startAnsweringYes("old.db");

        assertTrue(new File(storage, "old.db").isFile());
        assertNotNull(SessionManager.getInstance().getCurrent());
        SQLiteDatabase db = Screens.openDb();
        // A missing JOURNAL table together with the default administrator shows the database was
        // created anew rather than migrated.
        assertEquals(4008000, db.getVersion());
        assertEquals("0", Screens.one(db, "SELECT COUNT(*) FROM sqlite_master WHERE name = 'JOURNAL'"));
        assertEquals("Администратор", Screens.one(db, "SELECT NAME FROM USERS WHERE CODE = '1'"));
        db.close();
    }
}
