/*
 * Starts the app at the main menu, then writes events through LogEngineProvider via the
 * ContentResolver, as another app would, and reads them back from EventJournal. journal() copies
 * every entry of a query sorted newest first, so get(0) is the latest event. The order matters:
 * the launch entry is checked first, then the inserted event, and logging is switched off only
 * after that.
 */
package ru.obvonex.tabletpos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.LogEngineProvider;
import ru.obvonex.tabletpos.engine.common.log.LogEntry;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.filter.DocumentListFilter;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.report.ReportParams;
import ru.obvonex.tabletpos.start.StartChain;

/**
 * With the program started, another app logs through the provider and the event lands in
 * the journal, without a user; while the journal is off nothing is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LogProviderJobTest {

    /**
     * Runs once for the class, so what StartChain.startSignIn sets up is shared by its tests.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /**
     * Collects the whole journal into a list, newest first, using an empty ReportParams.
     */
    private static List<LogEntry> journal() {
        List<LogEntry> entries = new ArrayList<>();
        Cursor2<LogEntry> cursor = EventJournal.queryEvents(new ReportParams(), DocumentListFilter.SortMode.SORT_BY_DATE_DESC);
        try {
            for (int i = 0; i < cursor.getCount(); i++) {
                entries.add(cursor.getItemAt(i));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading an item throws.
            cursor.close();
        }
        return entries;
    }

    @Test
    public void anInsertedEventLandsInTheJournal() throws Exception {
        StartChain.toMainMenu();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The start logged the launch under the logged-in user.
        assertEquals(AppSettings.getInstance().getLastLoggedInUserName(), journal().get(0).getMessage());

        // The provider's insert answers null, yet the event is written, as the read that follows
        // shows.
        assertNull(resolver.insert(LogEngineProvider.CONTENT_URI,
                LogEngineProvider.buildValues(LogLevel.WARNING, OperationType.SELL, "Событие другого приложения")));
        LogEntry entry = journal().get(0);
        assertEquals("Событие другого приложения", entry.getDetails());
        assertEquals(LogLevel.WARNING, entry.getLevel());
        assertEquals(OperationType.SELL, entry.getSource());
        // The launch entry's message is the user name, but an event from the provider has an empty
        // message; its text goes into details instead.
        assertEquals("", entry.getMessage());

        // The journal size before logging is switched off is the baseline, and the insert that
        // follows must leave it unchanged.
        int before = journal().size();
        AppSettings.getInstance().setLogEnabled(false);
        resolver.insert(LogEngineProvider.CONTENT_URI,
                LogEngineProvider.buildValues(LogLevel.INFO, OperationType.SYSTEM, "не сохраняется"));
        // With logging off, the insert stored nothing.
        assertEquals(before, journal().size());
    }
}
