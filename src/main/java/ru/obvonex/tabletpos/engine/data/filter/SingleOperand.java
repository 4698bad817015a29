/*
 * Wraps one immutable Value operand as QueryArgs. The constructor accepts null, so getOperand may
 * return null.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class SingleOperand extends QueryArgs {
    private final Value operand;

    public final Value getOperand() {
        return this.operand;
    }

    public SingleOperand(Value operand) {
        this.operand = operand;
    }
}
