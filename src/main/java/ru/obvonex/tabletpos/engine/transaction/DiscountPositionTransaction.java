/*
 * Holds a discount on a single entry, typed DISCOUNT_POSITION, as an amount, a percent and a
 * referenceId. It has no number or label and does not implement Numbered. As in the other discount
 * classes, amount and percent are stored independently.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Discount transaction.
 */
public class DiscountPositionTransaction extends Transaction {
    // Amount of the transaction
    private BigDecimal discountAmount;
    /**
     * Stored as given; no range such as 0 to 100 is enforced here.
     */
    private BigDecimal discountPercent;
    // Reference to linked transaction
    private Long referenceId;

    /**
     * Starts amount and percent at zero and leaves referenceId null.
     */
    public DiscountPositionTransaction(final Long _id) {
        super(_id, TransactionType.DISCOUNT_POSITION);
        this.discountAmount = BigDecimal.ZERO;
        this.discountPercent = BigDecimal.ZERO;
    }

    public DiscountPositionTransaction() {
        this(null);
    }

    /**
     * Amount and percent are both BigDecimal, so swapping them compiles. The referenceId comes
     * last.
     */
    public DiscountPositionTransaction(final Long _id,
            final BigDecimal _discountAmount,
            final BigDecimal _discountPercent,
            final Long _referenceId) {
        this(_id);
        this.discountAmount = _discountAmount;
        this.discountPercent = _discountPercent;
        this.referenceId = _referenceId;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(BigDecimal discountPercent) {
        this.discountPercent = discountPercent;
    }

    public Long getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(Long referenceId) {
        this.referenceId = referenceId;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_discount_position_text;
    }
}
