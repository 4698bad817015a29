/*
 * Holds two query Value slots, primary and secondary, that are passed to EntityDao queries.
 */
package ru.obvonex.tabletpos.engine.data;

import ru.obvonex.tabletpos.engine.data.query.Value;

public class QueryArgs extends QueryBase {
    public Value primary;
    public Value secondary;
}
