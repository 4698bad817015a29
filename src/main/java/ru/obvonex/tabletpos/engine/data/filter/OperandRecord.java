package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

/**
 * Nine public values plus a nested OperandSet, declared alphabetically. All are null until
 * assigned.
 */
public class OperandRecord extends QueryArgs {
    public Value eighth;
    public Value fifth;
    public Value first;
    public Value fourth;
    public Value ninth;
    public OperandSet set;
    public Value seventh;
    public Value second;
    public Value sixth;
    public Value third;
}
