/*
 * Contract for BigDecimal totals, overall or for a parent id, and for a TotalsRecord found by a
 * QueryBase.
 */
package ru.obvonex.tabletpos.engine.service;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.report.record.TotalsRecord;

public interface PriceService {
	
	BigDecimal getTotal();
	
	BigDecimal getTotalByParent(Long id);

	TotalsRecord findTotal(QueryBase q);
}
