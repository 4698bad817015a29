/*
 * Data-access contract for commodity codes that matches a pattern against an event string, exposes
 * sessions keyed by a Long id with each value pairing a code and its commodity, and offers open,
 * closed and close operations.
 */
package ru.obvonex.tabletpos.engine.data.filter2;

import java.util.Map;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityCode;

public interface SessionRegistry extends EntityDao<CommodityCode> {
    boolean matches(String pattern, String event);

    Map<Long, Map.Entry<CommodityCode, Commodity>> getSessions();

    boolean isOpen();

    boolean isClosed();

    void close();
}
