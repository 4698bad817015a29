/*
 * Runs single migration steps on an in-memory SQLite database that each test fills with only the
 * tables the step reads, then checks rows, columns and tables after the step. setUp gives every
 * test a new empty database and tearDown closes it, so nothing carries from one test to the next.
 * Steps are driven through convert2 on that handle, and the schema for the EGAIS case comes from a
 * raw resource script through runScript. Values are read back with one(), which needs at least one
 * row and returns the first column as text.
 */
package ru.obvonex.tabletpos.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import ru.obvonex.tabletpos.engine.database.migrations.ConverterException;
import ru.obvonex.tabletpos.engine.database.migrations.EgaisSchemaMigration;
import ru.obvonex.tabletpos.engine.database.migrations.JournalMeasuresConverter;
import ru.obvonex.tabletpos.engine.database.migrations.MigrationTo120;
import ru.obvonex.tabletpos.engine.database.migrations.RevaluationMigration;
import ru.obvonex.tabletpos.engine.database.migrations.TaxTablesMigration;

/**
 * Migration steps on a real SQLite database: tables rebuilt with their rows kept, columns added,
 * and a step that finds the wrong number of rows stopping the migration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MigrationStepsTest {
    /**
     * The application context, which the migration constructors and the script runner are given.
     */
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A null path makes SQLite open a private in-memory database, so each test starts with no
        // tables.
        db = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void taxRatesSurviveTheRebuildOfVersion450() throws Exception {
        // Precision 0 here is expected to read 3 after TaxTablesMigration, so the step must
        // rewrite this row.
        db.execSQL("CREATE TABLE MEASURES (ID INTEGER PRIMARY KEY, NAME TEXT, PRECISION INTEGER)");
        db.execSQL("INSERT INTO MEASURES VALUES (4, 'л', 0)");
        db.execSQL("CREATE TABLE COMMODITY (ID INTEGER PRIMARY KEY, CODE TEXT)");
        // MigrationTo120 runs first because the insert below writes into TAX_RATE, which must
        // exist before TaxTablesMigration rebuilds it.
        new MigrationTo120(app).convert2(db);
        // A row written before the rebuild: afterwards NAME and VALUE must be kept, the new
        // KKM_TAX_ID must read 0, and no TAX_RATE_OLD table may be left behind.
        db.execSQL("INSERT INTO TAX_RATE (CODE, NAME, VALUE) VALUES ('1', 'НДС 20', 2000)");

        new TaxTablesMigration(app).convert2(db);

        assertEquals("3", one("SELECT PRECISION FROM MEASURES WHERE ID = 4"));
        assertEquals("НДС 20|2000|0", one("SELECT NAME || '|' || VALUE || '|' || KKM_TAX_ID FROM TAX_RATE"));
        assertEquals("0", one("SELECT COUNT(*) FROM sqlite_master WHERE name = 'TAX_RATE_OLD'"));
    }

    @Test
    public void revaluationMigrationAddsMarginRatesToCommodities() throws Exception {
        // Only COMMODITY and PROFILES_RIGHTS exist beforehand; the inserts and the update below
        // throw if the step has not created MARGIN_RATE, DOCUMENTS_REVALUATION and
        // TRANSACTIONS_REVALUATION or added MARGIN_RATE_ID.
        db.execSQL("CREATE TABLE COMMODITY (ID INTEGER PRIMARY KEY, CODE TEXT)");
        db.execSQL("CREATE TABLE PROFILES_RIGHTS (ID INTEGER PRIMARY KEY, PROFILE_ID INTEGER, RIGHT TEXT)");
        db.execSQL("INSERT INTO COMMODITY VALUES (1, '1')");

        new RevaluationMigration(app).convert2(db);

        db.execSQL("INSERT INTO MARGIN_RATE (CODE, NAME, VALUE, ROUND_TYPE, PRECISION) VALUES ('1', 'Наценка', 2500, 'UP', 100)");
        db.execSQL("UPDATE COMMODITY SET MARGIN_RATE_ID = 1");
        assertEquals("Наценка", one("SELECT MARGIN_RATE.NAME FROM COMMODITY JOIN MARGIN_RATE ON COMMODITY.MARGIN_RATE_ID = MARGIN_RATE.ID"));
        db.execSQL("INSERT INTO DOCUMENTS_REVALUATION (ID, BASE_DOCUMENT_NUMBER) VALUES (5, '12')");
        db.execSQL("INSERT INTO TRANSACTIONS_REVALUATION (ID, COMMODITY_CODE, OLD_PRICE, NEW_PRICE) VALUES (7, '1', 100, 120)");
        // PROFILES_RIGHTS was empty before the step, so both rows for profile 1 come from the
        // migration itself.
        assertEquals("2", one("SELECT COUNT(*) FROM PROFILES_RIGHTS WHERE PROFILE_ID = 1"));
    }

    @Test
    public void aMissingMeasureStopsTheFirstMigration() {
        // A MEASURES table holding only 'шт.': the converter expects to update exactly one "м.кв."
        // row, finds none, and must throw a ConverterException whose message contains "Ожидалось
        // 1".
        db.execSQL("CREATE TABLE JOURNAL (ID INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE MEASURES (ID INTEGER PRIMARY KEY, ACTIVE TEXT, CAPTION TEXT, PRECISION INTEGER, JOURNAL_ID INTEGER)");
        db.execSQL("INSERT INTO MEASURES (CAPTION, PRECISION) VALUES ('шт.', 0)");
        try {
            new JournalMeasuresConverter(app).convert2(db);
            fail("the update of \"м.кв.\" finds no row");
        } catch (ConverterException e) {
            assertTrue(e.getMessage().contains("Ожидалось 1"));
        }
        // 'шт.' reads back as 'шт', so the change the converter made before the failing update
        // stays in the database.
        assertEquals("шт", one("SELECT CAPTION FROM MEASURES"));
    }

    @Test
    public void theEgaisShopRegisterComesOnTopOfTheEgaisScript() throws Exception {
        // Builds the EGAIS schema from its script and then writes one act, so the step has an
        // existing row to carry.
        runScript(R.raw.tabletpos_db_egais_4_1_0);
        db.execSQL("INSERT INTO EGAIS_WAY_BILL_ACT (OWNER, NUMBER, CREATION_DATE, WB_REG_ID) VALUES ('o', '1', '2020-01-01', 'W')");

        new EgaisSchemaMigration(app).convert2(db);

        // The act written before the step reads VERSION as NULL, so the column added by the step
        // gives old rows no value.
        assertEquals("1", one("SELECT COUNT(*) FROM EGAIS_WAY_BILL_ACT WHERE VERSION IS NULL"));
        // These two inserts fail unless the step created the shop transfer and write-off position
        // tables.
        db.execSQL("INSERT INTO EGAIS_TRANSFER_TO_SHOP (OWNER, NUMBER, STATE) VALUES ('o', '1', 'NEW')");
        db.execSQL("INSERT INTO EGAIS_ACT_WRITE_OFF_SHOP_POSITION (ACT_WRITE_OFF_SHOP_ID, QUANTITY) VALUES (1, 1000)");
    }

    private void runScript(int id) throws Exception {
        SqlHelper.executeScript(app, id, db);
    }

    /**
     * The SQL is the assertion message, so an empty result names its query; the cursor is closed
     * in finally even when the assertion throws.
     */
    private String one(String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }
}
