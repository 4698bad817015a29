/*
 * Contract for a BigDecimal total and a Cursor2 of DocumentRecord rows grouped by one Value array
 * and ordered by further Values, alongside getters for named order and group Values.
 */
package ru.obvonex.tabletpos.engine.service;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.report.record.DocumentRecord;

public interface GoodsService {
	BigDecimal getTotal(QueryBase query);
	Cursor2<DocumentRecord> selectItems(QueryBase query, Value[] groupBy, Value... order);
	Value getNameOrder();
	Value getQuantityOrder();
	Value getSummOrder();
	Value getDateOrder();
	Value getDateGroup();
	Value getGroupCode();
	Value getCommodityCodeGroup();
}
