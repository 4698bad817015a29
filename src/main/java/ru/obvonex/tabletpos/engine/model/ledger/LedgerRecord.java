/*
 * Record of one ledger line with date, product name and code, count, unit price and total sum, all
 * in public final fields. The constructor stores a clone of the date, and a null date stays null,
 * so later changes to the caller's Date do not reach the record. The totalSum is stored as given
 * and not computed from count and unitPrice.
 */
package ru.obvonex.tabletpos.engine.model.ledger;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

public class LedgerRecord {

    public final Date date;
    public final String name;
    public final String code;
    public final long count;
    public final BigDecimal unitPrice;
    public final BigDecimal totalSum;

    public LedgerRecord(Date date, String name, String code, long count, BigDecimal unitPrice, BigDecimal totalSum) {
        this.date = ObjectUtils.clone(date);
        this.name = name;
        this.code = code;
        this.count = count;
        this.unitPrice = unitPrice;
        this.totalSum = totalSum;
    }
}
