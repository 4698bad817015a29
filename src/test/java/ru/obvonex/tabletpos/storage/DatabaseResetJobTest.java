/*
 * Inserts a goods row and a SELL document, then resets goods and documents through the database
 * screen's dialog and waits for it to report done. The test checks that the screen starts
 * InitializationActivity with REINIT set, that the goods row and all documents are gone, and that
 * exactly one user is left.
 */
package ru.obvonex.tabletpos.storage;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.model2.DatabaseResetType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.DatabaseActivity;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The service menu's database screen resets goods and documents. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseResetJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void goodsAndDocumentsAreResetFromTheServiceMenu() throws Exception {
        DatabaseActivity screen = Screens.databaseScreen();
        SQLiteDatabase db = Screens.openDb();
        db.execSQL("INSERT INTO COMMODITY (CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, IS_GROUP, TYPE, SELL_FORBIDDEN) "
                + "VALUES ('77', '77', 'Хлеб', 'ХЛЕБ', 0, 'NORMAL', 0)");
        // The document row fills the columns that this insert depends on; the later count expects
        // every document to be gone, this one included.
        db.execSQL("INSERT INTO DOCUMENTS (NUMBER, OPEN_DATE, STATE, OPEN_USER_CODE, SESSION_NUMBER, SESSION_UUID, TYPE, UUID, "
                + "IS_EXPORTED_MS, IS_EXPORTED_YCLIENTS, IS_EXPORTED_ASTU) VALUES (5, '2026-01-01 10:00:00', 1, '1', 1, 's', 'SELL', 'u', 0, 0, 0)");

        screen.findViewById(R.id.button_reset_database).performClick();
        // The option is chosen by the position of COMMODITIES_AND_DOCUMENTS in the dialog's list,
        // which matches its ordinal.
        Screens.pick(DatabaseResetType.COMMODITIES_AND_DOCUMENTS.ordinal());
        Screens.click(R.id.button_yes);
        Screens.waitFor(R.id.button_done, 30000).performClick();

        Intent next = Screens.next(screen);
        assertEquals(InitializationActivity.class.getName(), next.getComponent().getClassName());
        // REINIT defaults to false here, so the assertion holds only if the screen sets the extra.
        assertTrue(next.getBooleanExtra("REINIT", false));
        // These reads use the handle opened before the reset.
        assertEquals("0", Screens.one(db, "SELECT COUNT(*) FROM COMMODITY WHERE CODE = '77'"));
        assertEquals("0", Screens.one(db, "SELECT COUNT(*) FROM DOCUMENTS"));
        // users and settings stay
        assertEquals("1", Screens.one(db, "SELECT COUNT(*) FROM USERS"));
        db.close();
    }
}
