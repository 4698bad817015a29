/*
 * Holds two immutable Value operands, either of which may be null. The no-argument constructor
 * delegates through the mask constructor, which nulls each value whose bit is set, to the
 * two-argument constructor that assigns the fields.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class OptionalOperandPair extends QueryArgs {
    private final Value first;
    private final Value second;

    public final Value getFirst() {
        return this.first;
    }

    public final Value getSecond() {
        return this.second;
    }

    public OptionalOperandPair(Value first, Value second) {
        this.first = first;
        this.second = second;
    }

    // Default-arguments constructor: bits 0 and 1 of the mask replace the first and second value with null.
    public OptionalOperandPair(Value first, Value second, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : first, (mask & 2) != 0 ? null : second);
    }

    public OptionalOperandPair() {
        // Mask 3 is binary 11, so both bits are set and both fields end up null whatever values
        // are passed.
        this(null, null, 3, null);
    }
}
