/*
 * EntityDao over LogEntry entries that also exposes start, end and total Values, a list of titles
 * and an expiry check against a supplied date.
 */
package ru.obvonex.tabletpos.engine.report;

import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.common.log.LogEntry;

public interface ReportFilter extends EntityDao<LogEntry> {

	boolean isExpired(Date now);

	Value getStart();

	Value getTotal(boolean dev);

	Value getEnd();

	List<String> getTitles();
}
