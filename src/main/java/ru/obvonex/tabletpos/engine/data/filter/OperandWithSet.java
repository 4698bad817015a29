/*
 * Pairs one public Value operand with a nested OperandSet. Both are mutable and initially null.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class OperandWithSet extends QueryArgs {
    public Value operand;
    public OperandSet set;
}
