/*
 * Immutable holder of a commodity's code, name and type. It is built either from a Commodity or
 * from the three values given directly.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn;

import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;

public final class CommodityLine {
    private final String identity;
    private final String name;
    /**
     * Filled from commodity.getType() by the Commodity constructor, so it holds a CommodityType
     * rather than an amount.
     */
    private final CommodityType quantity;

    public final String getIdentity() {
        return this.identity;
    }

    public final String getName() {
        return this.name;
    }

    public final CommodityType getQuantity() {
        return this.quantity;
    }

    /**
     * The commodity's code becomes the identity.
     */
    public CommodityLine(Commodity commodity) {
        this(commodity.getCode(), commodity.getName(), commodity.getType());
    }

    public CommodityLine(String identity, String name, CommodityType quantity) {
        this.identity = identity;
        this.name = name;
        this.quantity = quantity;
    }
}
