package ru.obvonex.tabletpos.engine.report.record;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Immutable report row of amounts for one date.
 */
public class AmountRecord {

    public final Date date;

    public final BigDecimal sum;

    public final BigDecimal tax;

    public final BigDecimal total;

    public AmountRecord(Date date, BigDecimal sum, BigDecimal tax, BigDecimal total) {
        this.date = org.apache.a.c.d_2.b(date);
        this.sum = sum;
        this.tax = tax;
        this.total = total;
    }
}
