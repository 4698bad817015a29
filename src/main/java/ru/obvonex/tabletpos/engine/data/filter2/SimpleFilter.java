/*
 * Query arguments with a single Value field, filter, which stays null until set.
 */
package ru.obvonex.tabletpos.engine.data.filter2;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class SimpleFilter extends QueryArgs {
    public Value filter;
}
