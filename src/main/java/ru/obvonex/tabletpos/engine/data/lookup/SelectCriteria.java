/*
 * Query arguments carrying one Value field, criteria, which stays null until assigned.
 */
package ru.obvonex.tabletpos.engine.data.lookup;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class SelectCriteria extends QueryArgs {
    public Value criteria;
}
