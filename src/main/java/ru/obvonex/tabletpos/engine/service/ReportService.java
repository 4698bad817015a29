/*
 * Contract for a filter Value and a Cursor2 of LedgerRecord rows between two dates, narrowed by
 * further Values.
 */
package ru.obvonex.tabletpos.engine.service;

import java.util.Date;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.model.ledger.LedgerRecord;

public interface ReportService {

	Value getFilter();

	Cursor2<LedgerRecord> query(Date fromDate, Date toDate, Value... strings);

}
