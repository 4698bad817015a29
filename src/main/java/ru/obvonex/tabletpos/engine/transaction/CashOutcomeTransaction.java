/*
 * Records money taken out of the register, typed CASH_OUTCOME, as an amount plus an optional Long
 * linkedId. Nothing here checks what linkedId refers to.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Outcome money transaction.
 */
public class CashOutcomeTransaction extends Transaction {
    private BigDecimal amount;
    /**
     * Stays null unless set through the three-argument constructor or setLinkedId.
     */
    private Long linkedId;

    /**
     * Amount defaults to zero; linkedId is left null.
     */
    public CashOutcomeTransaction(final Long _id) {
        super(_id, TransactionType.CASH_OUTCOME);
        this.amount = BigDecimal.ZERO;
    }

    public CashOutcomeTransaction() {
        this(null);
    }

    public CashOutcomeTransaction(final Long _id,
            final BigDecimal _amount, final Long _linkedId) {
        this(_id);
        this.amount = _amount;
        this.linkedId = _linkedId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Long getLinkedId() {
        return linkedId;
    }

    public void setLinkedId(Long linkedId) {
        this.linkedId = linkedId;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_cash_outcome_text;
    }
}
