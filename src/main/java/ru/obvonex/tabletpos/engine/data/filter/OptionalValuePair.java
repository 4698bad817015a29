/*
 * Stores two immutable Value operands that may be null. Construction flows from the no-argument
 * form, with mask 3, through the mask constructor to the plain two-argument constructor.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class OptionalValuePair extends QueryArgs {
    private final Value first;
    private final Value second;

    public final Value getFirst() {
        return this.first;
    }

    public final Value getSecond() {
        return this.second;
    }

    public OptionalValuePair(Value first, Value second) {
        this.first = first;
        this.second = second;
    }

    // Default-arguments constructor: bits 0 and 1 of the mask replace the first and second value with null.
    public OptionalValuePair(Value first, Value second, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 sets only bit 1, so first is kept and second becomes null; mask 3
        // nulls both.
        this((mask & 1) != 0 ? null : first, (mask & 2) != 0 ? null : second);
    }

    public OptionalValuePair() {
        this(null, null, 3, null);
    }
}
