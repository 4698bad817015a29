/*
 * Builds a database from the 1.1.0 script at the app's path, adds a commodity, a setting and an
 * open-session document, and marks it version 1001000. It then starts the program, answering yes.
 * Afterwards it checks how each row was carried, and compares the schema with a fresh one from the
 * current creation script. Every index is compared by name and every table's columns by name;
 * anything absent is gathered into one string, so a single failure lists all the gaps.
 */
package ru.obvonex.tabletpos.storage;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.start.StartChain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The program started on a database of version 1.1.0 upgrades it through the whole chain to
 * the 4.8.0 schema: its tables, columns and indexes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpgradeJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void startUpgradesADatabaseOfVersion110() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("tabletposDB");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old schema comes from its own raw script, written straight into the file the start
        // will open.
        SqlHelper.executeScript(app, R.raw.tabletpos_db_1_1_0, old);
        // One row per converted area, each checked after the upgrade: commodity type, setting name
        // and document UUID.
        old.execSQL("INSERT INTO COMMODITY (ID, CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, PARENT_ID, IS_GROUP, MEASURE_ID) "
                + "VALUES (3, '3', '3', 'Хлеб', 'ХЛЕБ', 1, 0, 1)");
        old.execSQL("INSERT INTO SETTINGS (NAME, VALUE) VALUES ('exchangeDateFormat', 'dd.MM.yyyy')");
        old.execSQL("INSERT INTO DOCUMENTS (ID, NUMBER, OPEN_DATE, STATE, OPEN_USER_CODE, SESSION_NUMBER, TYPE) "
                + "VALUES (1, 1, '2015-01-01 10:00:00', 1, '1', 1, 'OPEN_SESSION')");
        // 1001000 stands for 1.1.0 in the same form as 4008000 for the 4.8.0 schema checked below.
        old.setVersion(1001000);
        old.close();

        // The name under which the start saves the old database, checked in the storage root next.
        File storage = Screens.startAnsweringYes("tabletposDB_1_1.db");

        assertTrue(new File(storage, "tabletposDB_1_1.db").isFile());

        assertNotNull(SessionManager.getInstance().getCurrent());
        SQLiteDatabase db = Screens.openDb();
        assertEquals(4008000, db.getVersion());
        assertEquals("Хлеб|NORMAL", Screens.one(db, "SELECT NAME || '|' || TYPE FROM COMMODITY WHERE CODE = '3'"));
        // The value is kept while the setting's name is rewritten.
        assertEquals("astuExchangeDateFormat", Screens.one(db, "SELECT NAME FROM SETTINGS WHERE VALUE = 'dd.MM.yyyy'"));
        // The insert gave no UUID, so the upgrade fills one in; 36 is the length of the text form
        // with hyphens (8+4+4+4+12 digits plus 4 hyphens).
        assertEquals(36, Screens.one(db, "SELECT UUID FROM DOCUMENTS WHERE ID = 1").length());
        assertEquals("1", Screens.one(db, "SELECT COUNT(*) FROM PROFILES_RIGHTS WHERE PROFILE_ID = 1 AND RIGHT = 'SERVICE_DATABASE'"));
        // the upgraded database has every table, column and index of the new one
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        // An in-memory database built from the current creation script serves as the reference
        // schema.
        SqlHelper.executeScript(app, R.raw.tabletpos_db, fresh);
        StringBuilder missing = new StringBuilder();
        // Names starting with "sqlite" are SQLite's own objects and are left out.
        Cursor tables = fresh.rawQuery("SELECT type, name FROM sqlite_master WHERE type IN ('table', 'index') AND name NOT LIKE 'sqlite%'", null);
        while (tables.moveToNext()) {
            String table = tables.getString(1);
            // Indexes are compared by name only.
            if (tables.getString(0).equals("index")) {
                if (!Screens.one(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'index' AND name = '" + table + "'").equals("1"))
                    missing.append(table).append(' ');
                continue;
            }
            // Only missing columns are reported; extra columns in the upgraded table pass, and a
            // table absent from it yields an empty set, so all its columns are listed.
            Set<String> have = columns(db, table);
            for (String column : columns(fresh, table))
                if (!have.contains(column))
                    missing.append(table).append('.').append(column).append(' ');
        }
        tables.close();
        fresh.close();
        // An empty string means nothing is missing; otherwise the message lists every gap at once.
        assertEquals("", missing.toString());
        // a revaluation keeps its base document's number as a number
        assertEquals("BIGINT", Screens.one(db, "SELECT type FROM pragma_table_info('DOCUMENTS_REVALUATION') WHERE name = 'BASE_DOCUMENT_NUMBER'"));
        // Closes the upgraded database only after the schema comparison and the column type check
        // are done.
        db.close();
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info([" + table + "])", null);
        while (c.moveToNext())
            names.add(c.getString(1));
        c.close();
        return names;
    }
}
