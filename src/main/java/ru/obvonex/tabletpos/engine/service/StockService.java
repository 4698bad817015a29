package ru.obvonex.tabletpos.engine.service;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.report.record.ReceiptRecord;

public interface StockService {

	BigDecimal total(QueryBase q);

	Value getFilter();

	/**
	 * Same shape as GoodsService.find but yields ReceiptRecord rows; the sort array precedes the
	 * filters.
	 */
	Cursor2<ReceiptRecord> find(QueryBase q, Value[] sort, Value... filters);

	Value getSort();

	Value getGroupBy();

	Value getPeriod();

	Value getBank();

	Value getCommodity();

	Value getSupplier();
}
