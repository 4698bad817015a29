/*
 * Groups one StringValue product and four Value fields as public, mutable QueryArgs. Each field
 * stays null until a caller assigns it.
 */
package ru.obvonex.tabletpos.engine.data.filter;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.StringValue;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class ItemRecord extends QueryArgs {
    public Value first;
    public StringValue product;
    public Value second;
    public Value third;
    public Value operand;
}
