/*
 * Carries a single public Value operand as QueryArgs. It starts null until set.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class MutableOperandAlt extends QueryArgs {
    public Value operand;
}
