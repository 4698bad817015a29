/*
 * Records the close of a session, typed CLOSE_SESSION, with cash and cashless totals kept as two
 * separate amounts. Nothing here adds them together or checks them against other transactions.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Close session transaction.
 */
public class CloseSessionTransaction extends Transaction {
    private BigDecimal cash; // Cash in
    private BigDecimal cashless; // Cashless in

    /**
     * Both totals start at zero, so the getters return null only if a setter or the three-argument
     * constructor passes null.
     */
    public CloseSessionTransaction(final Long _id) {
        super(_id, TransactionType.CLOSE_SESSION);
        this.cash = BigDecimal.ZERO;
        this.cashless = BigDecimal.ZERO;
    }

    public CloseSessionTransaction() {
        this(null);
    }

    /**
     * Cash comes first, then cashless. Both are BigDecimal, so swapped arguments compile.
     */
    public CloseSessionTransaction(final Long _id,
            final BigDecimal _cash, final BigDecimal _cashless) {
        this(_id);
        this.cash = _cash;
        this.cashless = _cashless;
    }

    public BigDecimal getCash() {
        return cash;
    }

    public void setCash(BigDecimal cash) {
        this.cash = cash;
    }

    public BigDecimal getCashless() {
        return cashless;
    }

    public void setCashless(BigDecimal cashless) {
        this.cashless = cashless;
    }

    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_close_session_text;
    }
}
