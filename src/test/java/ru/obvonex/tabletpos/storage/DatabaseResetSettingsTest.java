/*
 * Calls clearData directly on the started engine. First, a trigger makes a delete fail partway
 * through the goods and documents reset; the call must return false and leave both the goods row
 * and the document counter untouched. With the trigger dropped, the settings reset must succeed.
 * It leaves one user and two profiles, clears margin rates, keeps the goods row with its margin
 * reference nulled, keeps lastDocumentNumber and removes lastSessionUUID.
 */
package ru.obvonex.tabletpos.storage;

import android.database.sqlite.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.model2.DatabaseResetType;
import ru.obvonex.tabletpos.start.StartChain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The goods and documents reset is all or nothing. The settings reset: users, profiles and
 * dictionaries back to the defaults, goods kept without their margin, and the session and
 * document counters kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseResetSettingsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void failedResetIsRolledBackAndSettingsResetKeepsGoodsAndCounters() throws Exception {
        StartChain.toMainMenu();
        AppSettings settings = AppSettings.getInstance();
        // Values set here are checked after both resets: the document number kept, the session
        // UUID removed.
        settings.setLastDocumentNumber(57);
        settings.setLastSessionUuid("11111111-2222-3333-4444-555555555555");
        SQLiteDatabase db = Screens.openDb();
        db.execSQL("INSERT INTO USERS (CODE, NAME, PROFILE_ID) VALUES ('2', 'Кассир', 2)");
        // Margin rate 5 is referenced by the goods row, so the settings reset must clear that
        // reference.
        db.execSQL("INSERT INTO MARGIN_RATE (ID, CODE, NAME, VALUE) VALUES (5, '1', 'Наценка', '10')");
        db.execSQL("INSERT INTO COMMODITY (CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, IS_GROUP, TYPE, SELL_FORBIDDEN, MARGIN_RATE_ID) "
                + "VALUES ('77', '77', 'Хлеб', 'ХЛЕБ', 0, 'NORMAL', 0, 5)");

        // a delete that fails halfway rolls the whole goods and documents reset back
        db.execSQL("INSERT INTO EGAIS_ACT_UNFIX_BARCODE_POSITION_MARK (MARK) VALUES ('m')");
        // RAISE(ABORT) makes any delete from this table fail, so the reset stops partway through.
        db.execSQL("CREATE TRIGGER KEEP_MARK BEFORE DELETE ON EGAIS_ACT_UNFIX_BARCODE_POSITION_MARK BEGIN SELECT RAISE(ABORT, 'kept'); END");
        assertFalse(EngineProvider.getEngine().clearData(DatabaseResetType.COMMODITIES_AND_DOCUMENTS, RuntimeEnvironment.getApplication()));
        // The goods row and the counter being unchanged show that the deletes done before the
        // failure were rolled back.
        assertEquals("1", Screens.one(db, "SELECT COUNT(*) FROM COMMODITY WHERE CODE = '77'"));
        assertEquals(57, settings.getLastDocumentNumber());
        // The trigger is dropped so that the mark table no longer blocks later deletes.
        db.execSQL("DROP TRIGGER KEEP_MARK");

        assertTrue(EngineProvider.getEngine().clearData(DatabaseResetType.SETTINGS, RuntimeEnvironment.getApplication()));

        assertEquals("1", Screens.one(db, "SELECT COUNT(*) FROM USERS"));
        assertEquals("0", Screens.one(db, "SELECT COUNT(*) FROM MARGIN_RATE"));
        // IFNULL turns a null MARGIN_RATE_ID into an empty string, so "Хлеб|" means the row
        // survived with no margin.
        assertEquals("Хлеб|", Screens.one(db, "SELECT NAME || '|' || IFNULL(MARGIN_RATE_ID, '') FROM COMMODITY WHERE CODE = '77'"));
        assertEquals("2", Screens.one(db, "SELECT COUNT(*) FROM PROFILES"));
        assertEquals("57", Screens.one(db, "SELECT VALUE FROM SETTINGS WHERE NAME = 'lastDocumentNumber'"));
        // No lastSessionUUID row remains in SETTINGS after the settings reset.
        assertEquals("0", Screens.one(db, "SELECT COUNT(*) FROM SETTINGS WHERE NAME = 'lastSessionUUID'"));
        db.close();
    }
}
