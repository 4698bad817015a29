/*
 * Names a catalog group and links it to a parent Commodity, held as an object reference rather
 * than an id. toString returns the bare name, so a group built with the no-argument or id-only
 * constructor prints as null until setName is called.
 */
package ru.obvonex.tabletpos.engine.catalog;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public class CommodityGroup extends IdentifiedEntity {

    private Commodity parent;

    private String name = null;

    public CommodityGroup() {
        this(null);
    }

    public CommodityGroup(Long id) {
        super(id);
    }

    public CommodityGroup(Long id, Commodity parent, String name) {
        this(id);
        this.parent = parent;
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(Commodity parent) {
        this.parent = parent;
    }

    public Commodity getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
