/*
 * Holds two non-final Value fields behind read-only getters. With only the default constructor,
 * both start as null.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public final class MutableOperandPair extends QueryArgs {
    private Value first;
    private Value second;

    public final Value getFirst() {
        return this.first;
    }

    public final Value getSecond() {
        return this.second;
    }
}
