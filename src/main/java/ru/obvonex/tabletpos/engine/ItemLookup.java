/*
 * Static helpers for unit records from the engine's EntryLookup: listing all, fetching by id, and
 * finding a unit by its title or inserting a new one.
 */
package ru.obvonex.tabletpos.engine;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.filter2.EntryLookup;
import ru.obvonex.tabletpos.engine.catalog.Unit;

import static ru.obvonex.tabletpos.Locks.primaryLock;

public final class ItemLookup {

    public static Cursor2<Unit> findAll() {
        DaoProvider dao = EngineProvider.getEngine();
        EntryLookup lookup = dao.getEntryLookup();
        return lookup.query(null, true, lookup.getTotal());
    }

    public static Unit findById(long defaultUnit) {
        DaoProvider dao = EngineProvider.getEngine();
        EntryLookup lookup = dao.getEntryLookup();
        return lookup.findById(defaultUnit, true);
    }

    /**
     * Lookup and insert run under one hold of primaryLock, so other primaryLock holders cannot
     * interleave between them. A new unit gets the title as name, precision 0 and code 3; null is
     * returned when the insert fails.
     */
    public static Unit findOrCreate(String unitTitle) {
        DaoProvider dao = EngineProvider.getEngine();
        primaryLock.lock();
        try {
            EntryLookup itemDao = dao.getEntryLookup();
            Unit u = itemDao.findByCode(unitTitle);
            if (u != null) return u;
            u = new Unit();
            u.setName(unitTitle);
            u.setPrecision(0);
            u.setCode(3);
            boolean ok = itemDao.insert(u);
            if (ok) {
                return u;
            }
            return null;
        }
        finally {
            primaryLock.unlock();
        }
    }

}
