/*
 * Query arguments carrying four public Values: start, end, amount and total.
 */
package ru.obvonex.tabletpos.engine.report;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class ReportParams extends QueryArgs {

	public Value start;
	public Value end;
	public Value amount;
	public Value total;
}
