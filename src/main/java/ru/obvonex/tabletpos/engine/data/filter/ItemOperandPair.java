/*
 * Pairs a StringValue item with a general Value operand as immutable QueryArgs. Neither argument
 * is null-checked, so either getter may return null. NestedItemOperandPair embeds this pair.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.StringValue;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class ItemOperandPair extends QueryArgs {
    private final StringValue item;
    private final Value operand;

    public final StringValue getItem() {
        return this.item;
    }

    public final Value getOperand() {
        return this.operand;
    }

    public ItemOperandPair(StringValue item, Value operand) {
        this.item = item;
        this.operand = operand;
    }
}
