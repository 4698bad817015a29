/*
 * Holds one immutable Value operand as QueryArgs filter input. It is fixed at construction, and
 * null is accepted and returned as is.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class SingleValueFilter extends QueryArgs {
    private final Value operand;

    public final Value getOperand() {
        return this.operand;
    }

    public SingleValueFilter(Value operand) {
        this.operand = operand;
    }
}
