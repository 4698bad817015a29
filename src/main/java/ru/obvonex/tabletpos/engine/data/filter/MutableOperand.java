/*
 * Holds one public, mutable Value operand as QueryArgs. It is null until assigned.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class MutableOperand extends QueryArgs {
    public Value operand;
}
