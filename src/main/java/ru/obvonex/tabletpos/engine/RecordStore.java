/*
 * Singleton that adds timestamped journal entries to, and resets, the store reached through the
 * engine's getClosingCheck, each call under primaryLock.
 */
package ru.obvonex.tabletpos.engine;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.model2.journal.JournalEntry;

import static ru.obvonex.tabletpos.Locks.primaryLock;

public class RecordStore {

    public static final BigDecimal ONE = new BigDecimal(1);
    public static final BigDecimal MINUS_ONE = new BigDecimal(-1);

    private static RecordStore instance = new RecordStore();
    public static RecordStore getInstance() {
        return instance;
    }

    private RecordStore() {}

    /**
     * The entry is stamped with the current time; when insert reports failure, control leaves the
     * try, the lock is released and null is returned.
     */
    public JournalEntry addRecord(String key, Long sum1, BigDecimal value, BigDecimal sum2)  {
        primaryLock.lock();
        try {
            JournalEntry e = new JournalEntry(new Date(), key, sum1, value, sum2);
            boolean ok = EngineProvider.getEngine().getClosingCheck().insert(e);
            if (ok) {
                return e;
            }
        }
        finally {
            primaryLock.unlock();
        }
        return null;
    }

    /**
     * Any exception from reset becomes a false result; the lock is released either way.
     */
    public boolean clearRecords() {
        primaryLock.lock();
        try {
            EngineProvider.getEngine().getClosingCheck().reset();
            return true;
        }
        catch (Exception e) {
            return false;
        }
        finally {
            primaryLock.unlock();
        }
    }

}
