/*
 * Query arguments carrying a period Value and a DocumentFilter in the public field bank.
 */
package ru.obvonex.tabletpos.engine.service;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class ReportQueryHolder extends QueryArgs {
	
	public Value period;

	public DocumentFilter bank;
}
