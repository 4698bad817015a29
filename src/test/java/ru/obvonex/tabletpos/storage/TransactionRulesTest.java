/*
 * Makes a fixed sequence of transaction calls on the engine and then reads the names of MEASURES
 * rows with ID above 11 straight from the file. Of the four measures the test writes, only "бут."
 * may remain. "ящ." is ended without success, "кор." is left unfinished when a new transaction
 * begins, and "бут." is marked successful. The batch with "рул." contains a unit with a null name,
 * so insertAll returns false and keeps none of it.
 */
package ru.obvonex.tabletpos.storage;

import android.database.sqlite.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.filter2.EntryLookup;
import ru.obvonex.tabletpos.start.StartChain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The engine's transaction: writes join it, its end rolls them back, a new one drops the
 * unfinished one, its commit keeps them; a batch written alone that fails leaves nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionRulesTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void writesStandOnlyWhenTheirTransactionCommits() throws Exception {
        StartChain.toMainMenu();
        DaoProvider engine = EngineProvider.getEngine();
        EntryLookup measures = engine.getEntryLookup();

        // Ended without being marked successful, so "ящ." must be rolled back.
        engine.beginTransaction();
        assertTrue(measures.insert(new Unit(null, "ящ.", 0, 0)));
        engine.endTransaction();
        // This transaction is never finished; the begin that follows must drop "кор.".
        engine.beginTransaction();
        measures.insert(new Unit(null, "кор.", 0, 0));
        engine.beginTransaction();
        measures.insert(new Unit(null, "бут.", 0, 0));
        // Marks the current transaction successful, which the final check shows keeps "бут.".
        engine.setTransactionSuccessful();
        // The second unit's null name makes the batch fail, and "рул." must not stay either.
        assertFalse(measures.insertAll(Arrays.asList(new Unit(null, "рул.", 0, 0), new Unit(null, null, 0, 0))));

        SQLiteDatabase db = Screens.openDb();
        // group_concat joins every remaining name with commas, so a leftover row turns the result
        // into more than "бут.".
        assertEquals("бут.", Screens.one(db, "SELECT group_concat(NAME) FROM MEASURES WHERE ID > 11"));
        db.close();
    }
}
