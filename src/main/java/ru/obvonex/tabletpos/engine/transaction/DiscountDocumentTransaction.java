/*
 * Holds a document-wide discount of type DISCOUNT_DOCUMENT as an amount and a percent, plus the
 * number and label required by Numbered. The two values are independent; a caller that sets only
 * the percent leaves the amount at zero.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Discount transaction.
 */
public class DiscountDocumentTransaction extends Transaction implements Numbered {
    private BigDecimal discountAmount;
    private BigDecimal discountPercent;
    private Integer number;
    private String label;

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountPercent(BigDecimal discountPercent) {
        this.discountPercent = discountPercent;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Amount and percent start at zero; number and label start null.
     */
    public DiscountDocumentTransaction(final Long _id) {
        super(_id, TransactionType.DISCOUNT_DOCUMENT);
        this.discountAmount = BigDecimal.ZERO;
        this.discountPercent = BigDecimal.ZERO;
    }

    public BigDecimal getDiscountAmount() {
        return this.discountAmount;
    }

    public BigDecimal getDiscountPercent() {
        return discountPercent;
    }

    /**
     * Returns null until a number is set.
     */
    @Override
    public Integer getNumber() {
        return this.number;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    public DiscountDocumentTransaction() {
        this(null);
    }

    /**
     * Arguments go amount, percent, number, label. There is no referenceId, unlike
     * DiscountDocumentPositionTransaction and DiscountPositionTransaction.
     */
    public DiscountDocumentTransaction(final Long _id,
            final BigDecimal _discountAmount,
            final BigDecimal _discountPercent,
            final Integer _number, final String _label) {
        this(_id);
        this.discountAmount = _discountAmount;
        this.discountPercent = _discountPercent;
        this.number = _number;
        this.label = _label;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_discount_document_text;
    }
}
