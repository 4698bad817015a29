/*
 * Runs the full creation script into a new in-memory database and checks the default data it
 * holds. These are the user with code 1 and its profile, the number of rights of profile 1, and
 * the smallest internal barcode. The setUp, tearDown and one() helpers follow the same pattern as
 * the migration steps test.
 */
package ru.obvonex.tabletpos.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;

/**
 * The fresh 4.8.0 schema holds the default users (the upgrade from 1.1.0 runs in StartUpgradeJobTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchemaUpgradeTest {
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A private in-memory database per test, filled only by the script.
        db = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void theFreshSchemaHoldsTheAdministratorWithEveryRight() throws Exception {
        runScript(R.raw.tabletpos_db);

        // The join also proves that user 1 points to the profile whose code is 1.
        assertEquals("Администратор|1", one("SELECT USERS.NAME || '|' || PROFILES.CODE FROM USERS JOIN PROFILES ON USERS.PROFILE_ID = PROFILES.ID WHERE USERS.CODE = '1'"));
        // A fixed count: each right added to or removed from the script changes it.
        assertEquals("63", one("SELECT COUNT(*) FROM PROFILES_RIGHTS WHERE PROFILE_ID = 1"));
        // The lowest barcode the script puts in INTERNAL_BARCODES_WITHOUT_CRC.
        assertEquals("199999999999", one("SELECT MIN(BARCODE) FROM INTERNAL_BARCODES_WITHOUT_CRC"));
    }

    private void runScript(int id) throws Exception {
        // The context lets SqlHelper read the raw resource by its id.
        SqlHelper.executeScript(app, id, db);
    }

    private String one(String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            // Fails with the query as its message when the result has no row.
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }
}
