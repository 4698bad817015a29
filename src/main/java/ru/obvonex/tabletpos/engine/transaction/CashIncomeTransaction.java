/*
 * Records money put into the register as one amount, typed CASH_INCOME, with a fixed string
 * resource for its title.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Incoming money transaction.
 */
public class CashIncomeTransaction extends Transaction {
    // Amount of the transaction
    private BigDecimal amount;

    /**
     * Amount starts at zero rather than null, so a transaction built without one reads as 0.
     */
    public CashIncomeTransaction(final Long _id) {
        super(_id, TransactionType.CASH_INCOME);
        this.amount = BigDecimal.ZERO;
    }

    public CashIncomeTransaction() {
        this(null);
    }

    /**
     * A null _amount here overrides the zero default.
     */
    public CashIncomeTransaction(final Long _id,
            final BigDecimal _amount) {
        this(_id);
        this.amount = _amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_cash_income_text;
    }
}
