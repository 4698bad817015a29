/*
 * Joins a public Value operand and a nested OperandSet as QueryArgs. Both are null until a caller
 * fills them.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class OperandWithSetArgs extends QueryArgs {
    public Value operand;
    public OperandSet set;
}
