/*
 * Report row of a date with cash, cashless and total amounts. The Date is cloned, so later edits
 * to the caller's object do not reach it. The sums are stored exactly as passed.
 */
package ru.obvonex.tabletpos.engine.report.record;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

public class AmountRecord {

    public final Date date;

    public final BigDecimal cash;

    public final BigDecimal cashless;

    public final BigDecimal total;

    public AmountRecord(Date date, BigDecimal cash, BigDecimal cashless, BigDecimal total) {
        this.date = ObjectUtils.clone(date);
        this.cash = cash;
        this.cashless = cashless;
        this.total = total;
    }
}
