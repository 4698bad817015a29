package ru.obvonex.tabletpos.engine.report.record;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.tabletpos.engine.catalog.Commodity;

/**
 * Immutable report row of tax figures for one commodity and date.
 */
public class TaxRecord {

    public final Date date;

    public final Commodity commodity;

    public final BigDecimal base;

    public final BigDecimal tax;

    public final BigDecimal sum;

    public final BigDecimal total;

    public TaxRecord(Date date, Commodity commodity, BigDecimal base, BigDecimal tax, BigDecimal sum, BigDecimal total) {

        this.date = org.apache.a.c.d_2.b(date);
        this.commodity = commodity;
        this.base = base;
        this.tax = tax;
        this.sum = sum;
        this.total = total;
    }
}
