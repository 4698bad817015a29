/*
 * Query arguments holding only a from and a to Value, both null until assigned.
 */
package ru.obvonex.tabletpos.engine.data.filter2;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class RangeCriteria extends QueryArgs {
    public Value from;
    public Value to;
}
