/*
 * Holds a discount entry of type DISCOUNT_DOCUMENT_POSITION: an amount, a percent, a fixed amount,
 * a referenceId, and the number and label that fulfil Numbered. All three money values start at
 * zero, while number, label and referenceId start null. The values are stored independently; none
 * is derived from another here.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Discount document position transaction.
 */
public class DiscountDocumentPositionTransaction extends Transaction implements Numbered {
    private BigDecimal discountAmount;
    private BigDecimal discountPercent;
	/**
	 * Third money value, kept beside amount and percent. Nothing here computes it from them or
	 * checks it against them.
	 */
	private BigDecimal fixedAmount;
    private Integer number;
    private String label;
    /**
     * Holds another entity's id; it is not resolved or checked here.
     */
    private Long referenceId;

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setReferenceId(Long referenceId) {
        this.referenceId = referenceId;
    }

    public void setDiscountPercent(BigDecimal discountPercent) {
        this.discountPercent = discountPercent;
    }

    public void setFixedAmount(BigDecimal fixedAmount) {
        this.fixedAmount = fixedAmount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets all three BigDecimals to zero so arithmetic on them works before any setter runs.
     */
    public DiscountDocumentPositionTransaction(final Long _id) {
        super(_id, TransactionType.DISCOUNT_DOCUMENT_POSITION);
        this.discountAmount = BigDecimal.ZERO;
        this.discountPercent = BigDecimal.ZERO;
        this.fixedAmount = BigDecimal.ZERO;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public BigDecimal getDiscountPercent() {
        return discountPercent;
    }

	public BigDecimal getFixedAmount() {
		return fixedAmount;
	}

    /**
     * May be null; Numbered declares Integer rather than int, so callers must handle null.
     */
    @Override
    public Integer getNumber() {
        return number;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public Long getReferenceId() {
        return referenceId;
    }

    public DiscountDocumentPositionTransaction() {
        this(null);
    }

    /**
     * The last three arguments are number, referenceId, then label, while the body assigns label
     * before referenceId. Money arguments go amount, percent, fixed amount; all three are
     * BigDecimal, so a swap compiles.
     */
    public DiscountDocumentPositionTransaction(final Long _id,
            final BigDecimal _discountAmount,
            final BigDecimal _discountPercent,
			final BigDecimal _fixedAmount,
            final Integer _number, final Long _referenceId, final String _label) {
        this(_id);
        this.discountAmount = _discountAmount;
        this.discountPercent = _discountPercent;
		this.fixedAmount = _fixedAmount;
        this.number = _number;
        this.label = _label;
        this.referenceId = _referenceId;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_discount_document_position_text;
    }
}
