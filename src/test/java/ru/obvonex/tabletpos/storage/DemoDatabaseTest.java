/*
 * After the first start offers the demo database and it is taken, the test checks that goods from
 * the demo backup are in SQLite and that the signed-in session holds every UserRight.
 */
package ru.obvonex.tabletpos.storage;

import android.database.sqlite.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.start.StartChain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first start offers the demo database; taken, it is restored from its backup and the admin keeps every right. */
@RunWith(RobolectricTestRunner.class)
public class DemoDatabaseTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void theDemoDatabaseIsTakenAtTheFirstStart() throws Exception {
        Screens.startAnsweringYes("unused");

        SQLiteDatabase db = Screens.openDb();
        // Goods with code '2' come from the demo backup, not from the defaults of an empty
        // database.
        assertEquals("Хлеб", Screens.one(db, "SELECT NAME FROM COMMODITY WHERE CODE = '2'"));
        db.close();
        // Each right is asserted with its name as the message, so a failure names the missing
        // right.
        for (UserRight right : UserRight.values())
            assertTrue(right.name(), SessionManager.getInstance().hasRight(right));
    }
}
