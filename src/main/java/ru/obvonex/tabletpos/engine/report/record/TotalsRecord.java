package ru.obvonex.tabletpos.engine.report.record;

import java.math.BigDecimal;

/**
 * Immutable pair of stock totals: the balance quantity and its sum.
 */
public class TotalsRecord {

    public final BigDecimal balance;

    public final BigDecimal summ;

    public TotalsRecord(BigDecimal balance, BigDecimal summ) {
        this.balance = balance;
        this.summ = summ;
    }
}
