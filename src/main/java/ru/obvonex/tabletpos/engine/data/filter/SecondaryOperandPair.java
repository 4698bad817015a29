/*
 * Holds two immutable Value operands as QueryArgs. The fields primary2 and secondary2 are read
 * through getPrimary and getSecondary, and the constructor stores both without null checks.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class SecondaryOperandPair extends QueryArgs {
    private final Value primary2;
    private final Value secondary2;

    public final Value getPrimary() {
        return this.primary2;
    }

    public final Value getSecondary() {
        return this.secondary2;
    }

    public SecondaryOperandPair(Value primary2, Value secondary2) {
        this.primary2 = primary2;
        this.secondary2 = secondary2;
    }
}
