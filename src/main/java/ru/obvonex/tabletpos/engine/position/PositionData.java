/*
 * Query arguments carrying the price, quantity, total and discount values of a position.
 */
package ru.obvonex.tabletpos.engine.position;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class PositionData extends QueryArgs {

    public Value price;

    public Value quantity;

    public Value total;

    public Value discount;

}
