/*
 * Inserts a goods row with code '77', then drives the database screen's reset with the ALL option
 * and confirms it. When the screen reports it is done, the test runs the InitializationActivity it
 * started. Afterwards the row is gone, both through the engine's DAO and through SQL, while the
 * administrator user is present again.
 */
package ru.obvonex.tabletpos.storage;

import android.database.sqlite.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.core.EngineImpl;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.model2.DatabaseResetType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.DatabaseActivity;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The reset of all data deletes the database files: the app started again works on a new database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseResetAllTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void resetOfAllStartsTheAppOnANewDatabase() throws Exception {
        DatabaseActivity screen = Screens.databaseScreen();
        SQLiteDatabase db = Screens.openDb();
        db.execSQL("INSERT INTO COMMODITY (CODE, CODE_UPPER_CASE, NAME, NAME_UPPER_CASE, IS_GROUP, TYPE, SELL_FORBIDDEN) "
                + "VALUES ('77', '77', 'Хлеб', 'ХЛЕБ', 0, 'NORMAL', 0)");
        db.close();

        screen.findViewById(R.id.button_reset_database).performClick();
        // The reset option is chosen by its position in the list, which is taken from
        // DatabaseResetType.ALL's ordinal.
        Screens.pick(DatabaseResetType.ALL.ordinal());
        Screens.click(R.id.button_yes);
        // Waits, up to a limit of 30000, for the done button to show before clicking it.
        Screens.waitFor(R.id.button_done, 30000).performClick();
        InitializationActivity init = StartChain.launch(InitializationActivity.class, Screens.next(screen)).get();
        StartChain.runUntilDone(init, 60000);

        // The commodity DAO is taken from the engine the initialization built, so it reads the
        // database the app works on after the reset.
        Cursor2<Commodity> found = ((EngineImpl) EngineProvider.getEngine()).getCommodityDao().findByCode("77");
        assertFalse(found.hasNext());
        found.close();
        db = Screens.openDb();
        assertEquals("0", Screens.one(db, "SELECT COUNT(*) FROM COMMODITY WHERE CODE = '77'"));
        // The user with code '1' named as administrator shows the new database was filled with its
        // defaults.
        assertEquals("Администратор", Screens.one(db, "SELECT NAME FROM USERS WHERE CODE = '1'"));
        db.close();
    }
}
