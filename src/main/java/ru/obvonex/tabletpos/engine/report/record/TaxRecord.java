/*
 * Holds four BigDecimal figures for a Commodity reference on a date, set once in the constructor.
 * The profit is stored as passed and is not computed from the two sums here.
 */
package ru.obvonex.tabletpos.engine.report.record;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.tabletpos.engine.catalog.Commodity;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Immutable report row of saleSum figures for one commodity and date.
 */
public class TaxRecord {

    public final Date date;

    public final Commodity commodity;

    public final BigDecimal quantity;

    public final BigDecimal saleSum;

    public final BigDecimal procurementSum;

    public final BigDecimal profit;

    public TaxRecord(Date date, Commodity commodity, BigDecimal quantity, BigDecimal saleSum, BigDecimal procurementSum, BigDecimal profit) {

        // Cloning means a caller that reuses its Date object for the next row does not shift this
        // one.
        this.date = ObjectUtils.clone(date);
        this.commodity = commodity;
        this.quantity = quantity;
        this.saleSum = saleSum;
        this.procurementSum = procurementSum;
        this.profit = profit;
    }
}
