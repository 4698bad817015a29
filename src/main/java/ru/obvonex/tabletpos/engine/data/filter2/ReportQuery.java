/*
 * Data-access contract for commodity groups that tests a commodity against an array of patterns,
 * loads NumberRange rows through a cursor, and checks whether an id exists.
 */
package ru.obvonex.tabletpos.engine.data.filter2;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityGroup;

public interface ReportQuery extends EntityDao<CommodityGroup> {
    boolean matchesEmployee(String[] patterns, Commodity entity);

    Cursor2<NumberRange> loadReceipts();

    boolean existsById3(Long id);
}
