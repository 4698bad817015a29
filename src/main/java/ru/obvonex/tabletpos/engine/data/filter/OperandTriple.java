/*
 * Holds three public Value fields as mutable QueryArgs. Each is null until set.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class OperandTriple extends QueryArgs {
    public Value first;
    public Value second;
    public Value third;
}
