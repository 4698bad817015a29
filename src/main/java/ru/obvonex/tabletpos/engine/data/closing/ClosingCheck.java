/*
 * Data-access contract for journal entries that adds a check against a given date and a reset
 * operation.
 */
package ru.obvonex.tabletpos.engine.data.closing;

import java.util.Date;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.model2.journal.JournalEntry;

public interface ClosingCheck extends EntityDao<JournalEntry> {
    boolean isBefore(Date moment);

    void reset();
}
