/*
 * Stores a currency revaluation: the currency text, the old and new rates and a delta, tagged
 * REVALUATION for the Transaction base. Delta is held as its own field and is not computed from
 * the two rates here, so setting a rate leaves delta unchanged.
 */
package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

/**
 * Переоценка
 *
 */
public class RevaluationTransaction extends Transaction {

    public RevaluationTransaction(Long id) {
        super(id, TransactionType.REVALUATION);
    }

    public RevaluationTransaction() {
        this(null);
    }

    /**
     * Arguments are stored as given, and nothing checks that delta matches newRate minus oldRate,
     * so rates 90 and 92 with a delta of 0 are accepted.
     */
    public RevaluationTransaction(Long id, String currency, BigDecimal oldRate, BigDecimal newRate, BigDecimal delta) {
        this(id);
        this.currency = currency;
        this.oldRate = oldRate;
        this.newRate = newRate;
        this.delta = delta;
    }

    private String currency;
    private BigDecimal oldRate = BigDecimal.ZERO;
    private BigDecimal newRate = BigDecimal.ZERO;
    private BigDecimal delta = BigDecimal.ZERO;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getOldRate() {
        return oldRate;
    }

    public void setOldRate(BigDecimal oldRate) {
        this.oldRate = oldRate;
    }

    public BigDecimal getNewRate() {
        return newRate;
    }

    public void setNewRate(BigDecimal newRate) {
        this.newRate = newRate;
    }

    public BigDecimal getDelta() {
        return delta;
    }

    public void setDelta(BigDecimal delta) {
        this.delta = delta;
    }

    /**
     * The title is fixed for every instance, whatever the currency or the rates.
     */
    @Override
    public int getTitleResId() {
        return R.string.transaction_type_enum_revaluation;
    }

}
