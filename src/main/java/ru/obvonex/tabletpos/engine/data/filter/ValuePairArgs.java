/*
 * Holds two immutable Value operands as QueryArgs. Both are assigned once in the constructor
 * without null checks and are read through getFirst and getSecond.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class ValuePairArgs extends QueryArgs {
    private final Value first;
    private final Value second;

    public final Value getFirst() {
        return this.first;
    }

    public final Value getSecond() {
        return this.second;
    }

    public ValuePairArgs(Value first, Value second) {
        this.first = first;
        this.second = second;
    }
}
