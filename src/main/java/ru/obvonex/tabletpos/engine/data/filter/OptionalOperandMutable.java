/*
 * Keeps one replaceable Value operand, read by getOperand and overwritten by setOperand.
 * Construction chains from the no-argument form through the mask form to the plain form. With mask
 * 1 the operand becomes null; with mask 0 the given value is stored unchanged.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class OptionalOperandMutable extends QueryArgs {
    private Value operand;

    public final Value getOperand() {
        return this.operand;
    }

    public final void setOperand(Value value) {
        this.operand = value;
    }

    public OptionalOperandMutable(Value operand) {
        this.operand = operand;
    }

    // Default-arguments constructor: bit 0 of the mask replaces the operand with null.
    public OptionalOperandMutable(Value value, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : value);
    }

    public OptionalOperandMutable() {
        this(null, 1, null);
    }
}
