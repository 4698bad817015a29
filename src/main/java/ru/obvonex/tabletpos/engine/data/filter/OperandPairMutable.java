/*
 * Exposes two public Value fields as mutable QueryArgs. Both are null until assigned.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class OperandPairMutable extends QueryArgs {
    public Value first;
    public Value second;
}
