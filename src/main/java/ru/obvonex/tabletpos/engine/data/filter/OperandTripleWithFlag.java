/*
 * Combines three public Value fields with a nested OperandSet named flagged. All are null until
 * assigned.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class OperandTripleWithFlag extends QueryArgs {
    public Value first;
    public OperandSet flagged;
    public Value second;
    public Value third;
}
