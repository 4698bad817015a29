package ru.obvonex.tabletpos.engine.goods;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * Links a tax rate to a group with a whole-number order; equals and hashCode are not overridden
 * here.
 */
public class TaxGroupRate extends IdentifiedEntity {
    private TaxRate rate;
    private TaxGroup group;
    /**
     * Primitive long: stays 0 with the id-only constructor.
     */
    private long order;

    public TaxGroupRate(Long _id) {
        super(_id);
    }

    public TaxGroupRate(Long _id, TaxRate _rate, TaxGroup _group, long _order) {
        this(_id);
        this.rate = _rate;
        this.group = _group;
        this.order = _order;
    }

    @Override
    public String toString() {
        return null;
    }

    public TaxRate getRate() {
        return rate;
    }

    public void setRate(TaxRate rate) {
        this.rate = rate;
    }

    public TaxGroup getGroup() {
        return group;
    }

    public void setGroup(TaxGroup group) {
        this.group = group;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }
}
