/*
 * Wraps a Commodity with a label and a selection flag, all three changeable through setters. The
 * no-argument constructor leaves the id, commodity and label null and selected false.
 */
package ru.obvonex.tabletpos.engine.catalog;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public class CommodityLine extends IdentifiedEntity {

    private Commodity commodity;
    private String label;
    private boolean selected;

    public Commodity getCommodity() {
        return commodity;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCommodity(Commodity commodity) {
        this.commodity = commodity;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public CommodityLine() {
        this(null);
    }

    public CommodityLine(Long id) {
        super(id);
    }

    /**
     * Keeps a reference to the Commodity passed in, not a copy, so later changes to that Commodity
     * show through this line.
     */
    public CommodityLine(Long id, Commodity commodity, String label, boolean selected) {
        this(id);
        this.commodity = commodity;
        this.label = label;
        this.selected = selected;
    }
}
