/*
 * Holds one commodity line for display and editing, with name, quantity, cost price, price,
 * discount amount, discount percent and total, plus references to a catalog record and a sale
 * position. The three protected setters keep price, discount and total consistent. Setting the
 * price clears both discounts and makes the total equal to the price. Setting either discount
 * recomputes the other one and the total from the current price through MoneyMath and RateMath.
 * The helper getters read from the catalog record when it is present and fall back to the sale
 * position otherwise.
 */
package ru.obvonex.tabletpos.ui.activities.fragments;

import java.math.BigDecimal;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.RateMath;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;

public class CommodityItemModel {
    private String name = null;
    /**
     * These ZERO and null defaults never survive, because the constructor assigns every field,
     * including null when null is passed.
     */
    private BigDecimal discountAmount = BigDecimal.ZERO;
    private BigDecimal total = BigDecimal.ZERO;
    private BigDecimal discountPercent = BigDecimal.ZERO;
    public final CommodityType commodity;
    private final Commodity catalogCommodity;
    private final SalePosition salePosition;
    private BigDecimal quantity;
    private BigDecimal costPrice;
    private BigDecimal price;
    private boolean excise;

    public CommodityItemModel(CommodityType commodity, Commodity catalogCommodity, SalePosition
            salePosition, String name, BigDecimal quantity, BigDecimal costPrice,
                              BigDecimal price, BigDecimal discountAmount, BigDecimal total,
                              BigDecimal discountPercent, boolean excise) {
        this.commodity = commodity;
        this.catalogCommodity = catalogCommodity;
        this.salePosition = salePosition;

        this.name = name;
        this.quantity = quantity;
        this.costPrice = costPrice;
        this.price = price;
        this.discountAmount = discountAmount;
        this.total = total;
        this.discountPercent = discountPercent;
        this.excise = excise;
    }

    /**
     * Any existing discount is discarded, so a discount must be applied after the price. For
     * example, a line at price 100 with a 10% discount has total 100 and both discounts 0 after
     * setPrice(100).
     */
    protected void setPrice(BigDecimal value) {
        this.price = value;

        this.total = value;
        this.discountAmount = BigDecimal.ZERO;
        this.discountPercent = BigDecimal.ZERO;
    }

    protected void setDiscountAmount(BigDecimal value) {
        this.discountAmount = value;

        // Both derived values use the current price, so the price must be set before this call; a
        // null price is passed on to MoneyMath and RateMath as is.
        this.total = MoneyMath.subtract(price, value);
        this.discountPercent = RateMath.percentage(price, value);
    }

    protected void setDiscountPercent(BigDecimal value) {
        this.discountPercent = value;

        // The amount is computed from price and percent first, and the total then uses that new
        // amount, so amount, percent and total stay in step.
        this.discountAmount = MoneyMath.applyPercent(price, value);
        this.total = MoneyMath.subtract(price, this.discountAmount);
    }

    public boolean isExcise() {
        return excise;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Quantity is independent of the price, discount and total fields, and none of them is
     * recalculated here.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public BigDecimal getDiscountPercent() {
        return discountPercent;
    }

    /*================================ Commodity helper methods ======================================*/

    public String getBarcode() {
        // Returns null when there is no catalog record; unlike most helpers below, it has no
        // sale-position fallback.
        return catalogCommodity == null ? null : catalogCommodity.getImagePath();
    }

    public String getArticleNumber() {
        // When the catalog record is null the sale position is read instead, so at least one of
        // the two must be non-null or this throws a NullPointerException.
        return catalogCommodity == null ? salePosition.getUnitName() : catalogCommodity
                .getName();
    }

    public String getUnitName() {
        return catalogCommodity == null ? salePosition.getName() : catalogCommodity.getCode();
    }

    public Long getCommodityGroupId() {
        return catalogCommodity == null ? null : catalogCommodity.getParentId();
    }

    public Unit getTaxGroup() {
        return catalogCommodity == null ? salePosition.getMeasure() : catalogCommodity.getUnit();
    }

    public BigDecimal getStock() {
        return catalogCommodity == null ? salePosition.getAlcoholByVolume() : catalogCommodity.getAlcoholByVolume();
    }

    public Long getTaxId() {
        return catalogCommodity == null ? salePosition.getAlcoholProductKindCode() : catalogCommodity.getAlcoholProductKindCode();
    }

    public BigDecimal getExciseAmount() {
        return catalogCommodity == null ? salePosition.getTareVolume() : catalogCommodity
                .getTareVolume();
    }

    public int getDecimalPlaces() {
        // Always reads the sale position, even when a catalog record exists, so it throws a
        // NullPointerException whenever salePosition is null.
        return salePosition.getNumber();
    }

}
