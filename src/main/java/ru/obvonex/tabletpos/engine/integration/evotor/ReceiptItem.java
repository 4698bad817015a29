/*
 * Builds the JSON payload for one line of a Receipt, serialized under the short keys in
 * SerializedName, such as qnt and um. ReceiptEventService fills each instance from one KassRecord
 * using the setters; there are no getters.
 */
package ru.obvonex.tabletpos.engine.integration.evotor;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class ReceiptItem {

    @SerializedName("name")
    private String name;

    /**
     * Holds the caller's barcode list itself, not a copy.
     */
    @SerializedName("all_barcodes")
    private List<String> allBarcodes;

    @SerializedName("alcocode")
    private String alcocode;

    /**
     * Quantity is BigDecimal, so fractional quantities are carried exactly.
     */
    @SerializedName("qnt")
    private BigDecimal quantity;

    @SerializedName("um")
    private String unit;

    @SerializedName("sum_price")
    private BigDecimal sumPrice;

    /**
     * Absolute amounts and their percentages are separate fields, copied as given; none is
     * computed from another here.
     */
    @SerializedName("tax")
    private BigDecimal tax;

    @SerializedName("tax_percent")
    private BigDecimal taxPercent;

    @SerializedName("discount")
    private BigDecimal discount;

    @SerializedName("discount_percent")
    private BigDecimal discountPercent;

    public void setName(String name) {
        this.name = name;
    }

    public void setAllBarcodes(List<String> allBarcodes) {
        this.allBarcodes = allBarcodes;
    }

    public void setAlcocode(String alcocode) {
        this.alcocode = alcocode;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setSumPrice(BigDecimal sumPrice) {
        this.sumPrice = sumPrice;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public void setTaxPercent(BigDecimal taxPercent) {
        this.taxPercent = taxPercent;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setDiscountPercent(BigDecimal discountPercent) {
        this.discountPercent = discountPercent;
    }
}
