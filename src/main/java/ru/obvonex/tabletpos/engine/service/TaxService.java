/*
 * Contract for a Cursor2 of TaxRecord rows for a date range, a ProcurementPriceMode and a
 * GroupByMode from GrossProfitReportFilter, a list of Long ids, a boolean flag and a text string.
 */
package ru.obvonex.tabletpos.engine.service;

import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.filter.GrossProfitReportFilter;
import ru.obvonex.tabletpos.engine.report.record.TaxRecord;

public interface TaxService {

	Cursor2<TaxRecord> queryStatistics(Date start, Date end, GrossProfitReportFilter.ProcurementPriceMode archive, List<Long> emptyList, boolean flag, String text, GrossProfitReportFilter.GroupByMode mode);

}
