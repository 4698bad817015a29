/*
 * Query arguments with lower and upper bound Values plus a Value for an exact match, all null
 * until set.
 */
package ru.obvonex.tabletpos.engine.data.filter2;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class PeriodFilter extends QueryArgs {
    public Value min;
    public Value max;
    public Value exactValue;
}
