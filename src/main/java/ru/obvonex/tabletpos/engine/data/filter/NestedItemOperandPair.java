/*
 * Nests an ItemOperandPair with a further Value operand as immutable QueryArgs.
 * OperandDecimalQuery.queryDecimal takes it as its argument. Neither value is null-checked.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class NestedItemOperandPair extends QueryArgs {
    private final ItemOperandPair itemPair;
    private final Value operand;

    public final ItemOperandPair getItemPair() {
        return this.itemPair;
    }

    public final Value getOperand() {
        return this.operand;
    }

    public NestedItemOperandPair(ItemOperandPair itemPair, Value operand) {
        this.itemPair = itemPair;
        this.operand = operand;
    }
}
