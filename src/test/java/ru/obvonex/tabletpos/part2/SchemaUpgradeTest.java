package ru.obvonex.tabletpos.part2;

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

import java.io.BufferedReader;
import java.io.InputStreamReader;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.database.migrations.*;

/**
 * A database made by the 1.1.0 script is upgraded by the chain's own migrations, in the
 * registered order, from 1.2.0 to 4.0.1; the fresh 4.8.0 schema holds the default users.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchemaUpgradeTest {
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void aDatabaseOfVersion110IsUpgradedTo401() throws Exception {
        runScript(R.raw.tabletpos_db_1_1_0);
        db.execSQL("INSERT INTO SETTINGS (NAME, VALUE) VALUES ('exchangeDateFormat', 'dd.MM.yyyy')");
        db.execSQL("INSERT INTO DOCUMENTS (ID, NUMBER, OPEN_DATE, STATE, OPEN_USER_CODE, SESSION_NUMBER, TYPE) "
                + "VALUES (1, 1, '2015-01-01 10:00:00', 1, '1', 1, 'OPEN_SESSION')");
        db.execSQL("INSERT INTO COMMODITY (ID, CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, PARENT_ID, IS_GROUP, MEASURE_ID) "
                + "VALUES (3, '3', '3', 'Хлеб', 'ХЛЕБ', 1, 0, 1)");
        Migration[] chain = {new MigrationTo120(app), new MigrationTo121(app), new MigrationTo122(app),
                new InitialSchemaMigration2(app), new RevaluationMigration(app), new MigrationV1_3_1(app),
                new MigrationV1_3_2(app), new MigrationV2_0_0(app), new MigrationV2_0_1(app), new MigrationV2_1_0(app),
                new MigrationV2_1_1(app), new MigrationV2_1_2(app), new Migration220(app), new Upgrade230(app),
                new Migration231(app), new DatabaseMigrations(app), new Migration301(app), new Migration400(app),
                new Migration401(app)};
        for (Migration migration : chain) {
            migration.convert2(db);
        }

        assertEquals("Хлеб|NORMAL", one("SELECT NAME || '|' || TYPE FROM COMMODITY WHERE CODE = '3'"));
        assertEquals("astuExchangeDateFormat", one("SELECT NAME FROM SETTINGS WHERE VALUE = 'dd.MM.yyyy'"));
        assertEquals(36, one("SELECT UUID FROM DOCUMENTS WHERE ID = 1").length());
        assertEquals("1", one("SELECT COUNT(*) FROM PROFILES_RIGHTS WHERE PROFILE_ID = 1 AND RIGHT = 'SERVICE_DATABASE'"));
    }

    @Test
    public void theFreshSchemaHoldsTheAdministratorWithEveryRight() throws Exception {
        runScript(R.raw.tabletpos_db);

        assertEquals("Администратор|1", one("SELECT USERS.NAME || '|' || PROFILES.CODE FROM USERS JOIN PROFILES ON USERS.PROFILE_ID = PROFILES.ID WHERE USERS.CODE = '1'"));
        assertEquals("63", one("SELECT COUNT(*) FROM PROFILES_RIGHTS WHERE PROFILE_ID = 1"));
        assertEquals("199999999999", one("SELECT MIN(BARCODE) FROM INTERNAL_BARCODES_WITHOUT_CRC"));
    }

    private void runScript(int id) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(id), "UTF-8"));
        StringBuilder sql = new StringBuilder();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            sql.append(line);
            if (line.endsWith(";")) {
                db.execSQL(sql.toString());
                sql.setLength(0);
            }
        }
        reader.close();
    }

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
