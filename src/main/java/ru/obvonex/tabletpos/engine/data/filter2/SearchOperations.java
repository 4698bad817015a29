/*
 * Data-access contract for commodity lines offering deletion by a code or by commodity id, pattern
 * matching against a commodity, an emptiness test and a check that a whole list is contained.
 */
package ru.obvonex.tabletpos.engine.data.filter2;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityLine;

public interface SearchOperations extends EntityDao<CommodityLine> {
    boolean deleteByAlcoCode(String code);

    boolean matchesEmployee(String[] patterns, Commodity entry);

    boolean isEmpty2();

    boolean deleteByCommodityId(Long id);

    boolean containsAll(List<CommodityLine> items);
}
