/*
 * Reads the engine's session registry under Locks.primaryLock, releasing it in finally blocks: it
 * returns the registry's session map, checks created items against the registry and reports
 * whether the registry is open.
 */
package ru.obvonex.tabletpos.engine;

import java.util.List;
import java.util.Map;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.filter2.SessionRegistry;
import ru.obvonex.tabletpos.engine.integration.alcohol.creation.CreationResult;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityCode;

public class IntegrationLinks {
    /**
     * The map is returned as getSessions gives it, so reading it after this method returns happens
     * without the lock.
     */
    public static Map<Long, Map.Entry<CommodityCode, Commodity>> getPendingEntries() {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getSessionRegistry().getSessions();
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * The created list is read before locking. Each item's uuid and id are checked with matches;
     * the first mismatch returns false and skips the rest, and an empty list returns true.
     */
    public static boolean areAllLinked(CreationResult items) {
        List<CreationResult.CreatedItem> createdItems = items.getCreated();

        Locks.primaryLock.lock();
        try {
            SessionRegistry links = EngineProvider.getEngine().getSessionRegistry();

            for (CreationResult.CreatedItem item : createdItems) {
                if (!links.matches(item.getUuid(), item.getId())) {
                    return false;
                }
            }

            return true;
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    public static boolean hasUnprocessed() {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getSessionRegistry().isOpen();
        } finally {
            Locks.primaryLock.unlock();
        }
    }
}
