package ru.obvonex.tabletpos.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.model2.StorageLife;
import ru.obvonex.tabletpos.settings.SettingsScreens;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.activities.settings.MainSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.screen.DocumentsJournalActivity;
import ru.obvonex.tabletpos.ui.screen.ReportsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * Closing a session thins the documents journal as the main settings say. With
 * clearing off nothing goes; with the depth at a month the documents closed over a month ago go
 * at the close, and the session closed today stays: the exchange screen exports it under
 * «Последняя смена» and the journal shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalDepthJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    private static SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("tabletposDB").getPath(), null, 0);
    }

    /** The documents in the journal; old ones closed over thirty days ago. */
    private static long documents(boolean old) {
        SQLiteDatabase db = db();
        try {
            return DatabaseUtils.queryNumEntries(db, "DOCUMENTS", old ? "CLOSE_DATE < datetime('now', 'localtime', '-30 days')" : null);
        } finally {
            db.close();
        }
    }

    @Test
    public void closingASessionKeepsTheJournalForItsDepth() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        File dir = FileExchangeJobTest.folder(FileExchangeJobTest.HEADER);
        FileExchangeJobTest.setUpFolder(menu, dir).get().finish();
        menu.resume();

        ExchangeEnv.openAndCloseSession(menu);
        // forty days go by
        SQLiteDatabase db = db();
        db.execSQL("UPDATE DOCUMENTS SET OPEN_DATE = datetime(OPEN_DATE, '-40 days'), CLOSE_DATE = datetime(CLOSE_DATE, '-40 days')");
        db.close();
        // the journal is kept for ever (the default): nothing goes at the close
        ExchangeEnv.openAndCloseSession(menu);
        assertEquals(2, documents(true));
        assertEquals(4, documents(false));

        ActivityController<SettingsActivity> settings = Nav.click(menu, R.id.button_settings, SettingsActivity.class);
        ActivityController<MainSettingsActivity> main = SettingsScreens.item(settings, R.string.settings_a_item_main, MainSettingsActivity.class);
        ExchangeEnv.tap(main.get(), R.id.documents_depth);
        ExchangeEnv.answerDialogs(() -> AppSettings.getInstance().isClearDocumentsJournalEnabled(), 5000,
                StorageLife.MONTH.toString());
        main.get().finish();
        menu.resume();
        // a month: the documents closed forty days ago go, the two sessions closed today stay
        ExchangeEnv.openAndCloseSession(menu);
        assertEquals(0, documents(true));
        assertEquals(4, documents(false));

        Activity exchange = FileExchangeJobTest.exchangeScreen(menu);
        exchange.findViewById(R.id.button_export).performClick();
        String shown = ExchangeEnv.awaitMessage(30000);
        String out = new File(dir, "out.txt").isFile() ? FileUtils.readFileToString(new File(dir, "out.txt"), "windows-1251") : shown;
        assertTrue(out, out.contains(";62;") && out.contains(";61;"));
        exchange.finish();
        menu.resume();

        ActivityController<ReportsActivity> reports = Nav.click(menu, R.id.button_reports, ReportsActivity.class);
        ActivityController<DocumentsJournalActivity> journal = Nav.click(reports, R.id.button_documents_journal, DocumentsJournalActivity.class);
        Nav.settle(500);
        String rows = Nav.rows(journal.get());
        assertEquals(rows, 4, rows.split("\n").length);
    }
}
