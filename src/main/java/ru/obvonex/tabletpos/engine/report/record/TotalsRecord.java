package ru.obvonex.tabletpos.engine.report.record;

import java.math.BigDecimal;

/**
 * Immutable pair of cash and card totals.
 */
public class TotalsRecord {

    public final BigDecimal cash;

    public final BigDecimal card;

    public TotalsRecord(BigDecimal cash, BigDecimal card) {
        this.cash = cash;
        this.card = card;
    }
}
