/*
 * Contract for a Cursor2 of AmountRecord rows for two dates and a boolean selected flag.
 */
package ru.obvonex.tabletpos.engine.service;

import java.util.Date;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.report.record.AmountRecord;

public interface ShiftService {

	Cursor2<AmountRecord> queryDailyTotals(Date startDate, Date fromDate, boolean selected);
}
