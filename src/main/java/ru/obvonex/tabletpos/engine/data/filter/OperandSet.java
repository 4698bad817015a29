/*
 * Groups six public Value fields, including direction, as mutable QueryArgs. OperandRecord,
 * OperandTripleWithFlag and both OperandWithSet classes nest it.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class OperandSet extends QueryArgs {
    public Value first;
    public Value fifth;
    public Value direction;
    public Value second;
    public Value sixth;
    public Value third;
}
