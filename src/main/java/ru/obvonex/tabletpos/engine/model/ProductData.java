/*
 * Query arguments for product data, adding a public price value.
 */
package ru.obvonex.tabletpos.engine.model;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class ProductData extends QueryArgs {

    public Value price;

}
