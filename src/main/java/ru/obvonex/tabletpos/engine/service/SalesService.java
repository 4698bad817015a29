/*
 * Contract for Cursor2 results of SaleRecord rows selected by a QueryBase alone, with extra filter
 * Values, or with sort Values, plus getters for a filter Value and a sort Value.
 */
package ru.obvonex.tabletpos.engine.service;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.report.record.SaleRecord;

public interface SalesService {

	Value getFilter();

	Cursor2<SaleRecord> findBy(QueryBase query);

	Cursor2<SaleRecord> findByFilters(QueryBase q, Value... filters);

	Value getSort();

	Cursor2<SaleRecord> findSorted(QueryBase q, Value... sort);
}
