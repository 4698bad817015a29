package ru.obvonex.tabletpos.engine.service;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.report.record.TotalsRecord;

public interface PriceService {
	
	BigDecimal getBasePrice();
	
	/**
	 * Takes a boxed Long id, so null can be passed here.
	 */
	BigDecimal getPrice(Long priceid);

	TotalsRecord totals(QueryBase q);
}
