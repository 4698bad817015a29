/*
 * Holds one Value operand that may be null and can be replaced later through setOperand. The
 * no-argument constructor passes mask 1. The mask constructor turns a set bit 0 into a null
 * operand, and the plain constructor stores the result.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class OptionalOperandHolder extends QueryArgs {
    private Value operand;

    public final Value getOperand() {
        return this.operand;
    }

    public final void setOperand(Value value) {
        this.operand = value;
    }

    public OptionalOperandHolder(Value operand) {
        this.operand = operand;
    }

    // Default-arguments constructor: bit 0 of the mask replaces the operand with null.
    public OptionalOperandHolder(Value value, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : value);
    }

    public OptionalOperandHolder() {
        this(null, 1, null);
    }
}
