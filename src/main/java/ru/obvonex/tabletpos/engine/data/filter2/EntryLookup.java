/*
 * Data-access contract for Unit entities that finds one unit by code and reports a total as a
 * Value.
 */
package ru.obvonex.tabletpos.engine.data.filter2;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.catalog.Unit;

public interface EntryLookup extends EntityDao<Unit> {
    Unit findByCode(String code);

    Value getTotal();
}
