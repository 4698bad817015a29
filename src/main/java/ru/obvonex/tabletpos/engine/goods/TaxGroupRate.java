package ru.obvonex.tabletpos.engine.goods;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * Links goods to a group with a whole-number quantity; equals and hashCode are not overridden
 * here.
 */
public class TaxGroupRate extends IdentifiedEntity {
    private TaxRate goods;
    private TaxGroup group;
    /**
     * Primitive long: stays 0 with the id-only constructor.
     */
    private long quantity;

    public TaxGroupRate(Long _id) {
        super(_id);
    }

    public TaxGroupRate(Long _id, TaxRate _goods, TaxGroup _group, long _quantity) {
        this(_id);
        this.goods = _goods;
        this.group = _group;
        this.quantity = _quantity;
    }

    @Override
    public String toString() {
        return null;
    }

    public TaxRate getGoods() {
        return goods;
    }

    public void setGoods(TaxRate goods) {
        this.goods = goods;
    }

    public TaxGroup getGroup() {
        return group;
    }

    public void setGroup(TaxGroup group) {
        this.group = group;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }
}
