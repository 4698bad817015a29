/*
 * Records a document cancel, typed DOCUMENT_CANCEL, with a refund and an amount. Both are
 * read-only after construction because the class offers getters but no setters.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Document cancel transaction.
 */
public class DocumentCancelTransaction extends Transaction {
    // Refund amount
    private BigDecimal refund;
    // Amount of the transaction
    private BigDecimal amount;

    /**
     * Both values start at zero, so a no-argument instance reads 0 for each.
     */
    public DocumentCancelTransaction(final Long _id) {
        super(_id, TransactionType.DOCUMENT_CANCEL);
        this.amount = BigDecimal.ZERO;
        this.refund = BigDecimal.ZERO;
    }

    public DocumentCancelTransaction() {
        this(null);
    }

    /**
     * Refund comes before amount. Both are BigDecimal, so swapped arguments compile.
     */
    public DocumentCancelTransaction(final Long _id,
            final BigDecimal _refund, final BigDecimal _amount) {
        this(_id);
        this.refund = _refund;
        this.amount = _amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getRefund() {
        return this.refund;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_document_cancel_text;
    }
}
