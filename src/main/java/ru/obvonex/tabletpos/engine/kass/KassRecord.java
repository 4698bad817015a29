/*
 * Holds the values of one item: name, barcodes, alcocode, quantity with unit, and money values for
 * sum, tax and discount, with a percent beside tax and discount. The constructor stores every
 * argument positionally and without checks, so nulls pass through unchanged.
 */
package ru.obvonex.tabletpos.engine.kass;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * Record whose values are fixed at construction, except receiptEventId, which can be set later through
 * setReceiptEventId.
 */
public final class KassRecord extends IdentifiedEntity {
    private final String name;
    /**
     * The list passed in is kept as is, not copied, so later changes by the caller or through
     * getAllBarcodes show in this record.
     */
    private final List<String> allBarcodes;
    private final String alcocode;
    private final BigDecimal quantity;
    private final String unit;
    private final BigDecimal sumPrice;
    private final BigDecimal tax;
    private final BigDecimal taxPercent;
    private final BigDecimal discount;
    private final BigDecimal discountPercent;
    /**
     * The only field that is not final, because setReceiptEventId replaces it.
     */
    private Long receiptEventId;

    /**
     * Twelve arguments in a fixed order. Tax and taxPercent, and discount and discountPercent, are
     * adjacent BigDecimals, so swapping either pair compiles without error and stores the wrong
     * values.
     */
    public KassRecord(Long _id, String _name, List<String> _allBarcodes, String _alcocode, BigDecimal _quantity, String _unit, BigDecimal _sumPrice, BigDecimal _tax, BigDecimal _taxPercent, BigDecimal _discount, BigDecimal _discountPercent, Long _receiptEventId) {
        super(_id);
        name = _name;
        allBarcodes = _allBarcodes;
        alcocode = _alcocode;
        quantity = _quantity;
        unit = _unit;
        sumPrice = _sumPrice;
        tax = _tax;
        taxPercent = _taxPercent;
        discount = _discount;
        discountPercent = _discountPercent;
        receiptEventId = _receiptEventId;
    }

    public final String getName() {
        return name;
    }

    public final List<String> getAllBarcodes() {
        return allBarcodes;
    }

    public final String getAlcocode() {
        return alcocode;
    }

    public final BigDecimal getQuantity() {
        return quantity;
    }

    public final String getUnit() {
        return unit;
    }

    public final BigDecimal getSumPrice() {
        return sumPrice;
    }

    public final BigDecimal getTax() {
        return tax;
    }

    public final BigDecimal getTaxPercent() {
        return taxPercent;
    }

    public final BigDecimal getDiscount() {
        return discount;
    }

    public final BigDecimal getDiscountPercent() {
        return discountPercent;
    }

    /**
     * The only mutator. It accepts null, and the id is not checked against anything.
     */
    public final void setReceiptEventId(Long _receiptEventId) {
        receiptEventId = _receiptEventId;
    }

    public final Long getReceiptEventId() {
        return receiptEventId;
    }
}
