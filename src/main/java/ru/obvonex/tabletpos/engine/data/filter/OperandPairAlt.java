/*
 * Keeps left and right Value operands as immutable QueryArgs. Both are fixed by the constructor,
 * may be null, and are exposed only through getters.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class OperandPairAlt extends QueryArgs {
    private final Value left;
    private final Value right;

    public final Value getLeft() {
        return this.left;
    }

    public final Value getRight() {
        return this.right;
    }

    public OperandPairAlt(Value left, Value right) {
        this.left = left;
        this.right = right;
    }
}
