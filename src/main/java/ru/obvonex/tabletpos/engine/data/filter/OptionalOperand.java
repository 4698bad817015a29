/*
 * Stores one immutable Value operand that may be null. The three constructors chain: the
 * no-argument one passes mask 1 to the mask constructor, which swaps the value for null because
 * bit 0 is set, then delegates to the plain constructor that assigns the field.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class OptionalOperand extends QueryArgs {
    private final Value operand;

    public final Value getOperand() {
        return this.operand;
    }

    public OptionalOperand(Value operand) {
        this.operand = operand;
    }

    // Default-arguments constructor: bit 0 of the mask replaces the operand with null.
    public OptionalOperand(Value value, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : value);
    }

    public OptionalOperand() {
        this(null, 1, null);
    }
}
