package ru.obvonex.tabletpos.engine.service;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.report.record.DocumentRecord;

public interface GoodsService {

	BigDecimal total(QueryBase query);

	Value getFilter();

	/**
	 * Sort is a plain array placed before the filter varargs, so it must always be passed, even if
	 * null.
	 */
	Cursor2<DocumentRecord> find(QueryBase q, Value[] sort, Value... filters);

	Value getSort();

	Value getGroupBy();

	Value getPeriod();

	Value getBank();

	Value getCommodity();

	Value getSupplier();

}
