/*
 * Carries a single immutable Value operand as QueryArgs. It is set once in the constructor, with
 * null allowed and returned unchanged.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class SingleOperandHolder extends QueryArgs {
    private final Value operand;

    public final Value getOperand() {
        return this.operand;
    }

    public SingleOperandHolder(Value operand) {
        this.operand = operand;
    }
}
