/*
 * Contract for a Cursor2 of ShiftRecord rows selected by a date range, a list of DocumentState
 * values and a cashier string.
 */
package ru.obvonex.tabletpos.engine.service;

import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.report.record.ShiftRecord;

public interface ItemService {

	Cursor2<ShiftRecord> queryOpenTare(Date start, Date end, List<DocumentState> states, String cashier);

}
