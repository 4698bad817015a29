/*
 * Query arguments that add a single public Value field named filter.
 */
package ru.obvonex.tabletpos.engine.query;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class ItemQuery extends QueryArgs {

	public Value filter;

}
