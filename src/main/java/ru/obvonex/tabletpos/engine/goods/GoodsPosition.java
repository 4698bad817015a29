/*
 * Holds one tax rate (a Goods) placed at a position inside a GoodsGroup. The constructor and
 * setters store plain references without checks, so rate or group may be null. Setting the group
 * here does not add this position to that group's getRates list; the two sides are linked
 * separately.
 */
package ru.obvonex.tabletpos.engine.goods;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * Links a tax rate to a group with a whole-number order; equals and hashCode are not overridden
 * here.
 */
public class GoodsPosition extends IdentifiedEntity {
    private Goods rate;
    private GoodsGroup group;
    private long order;

    /**
     * Leaves rate and group null and order 0 until the setters run.
     */
    public GoodsPosition(Long _id) {
        super(_id);
    }

    public GoodsPosition(Long _id, Goods _rate, GoodsGroup _group, long _order) {
        this(_id);
        this.rate = _rate;
        this.group = _group;
        this.order = _order;
    }

    @Override
    public String toString() {
        return null;
    }

    public Goods getRate() {
        return rate;
    }

    public void setRate(Goods rate) {
        this.rate = rate;
    }

    public GoodsGroup getGroup() {
        return group;
    }

    public void setGroup(GoodsGroup group) {
        this.group = group;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }
}
