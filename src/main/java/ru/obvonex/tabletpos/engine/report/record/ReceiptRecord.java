/*
 * Report row linking a date to an item's code, name, measure name and group, plus its quantity and
 * sum.
 */
package ru.obvonex.tabletpos.engine.report.record;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Immutable report row for a receipt. Only the date is copied. The other values are
 * stored as given.
 */
public class ReceiptRecord {

    public final Date date;

    public final String code;

    public final String name;

    public final String measureName;

    public final String groupCode;

    public final String groupName;

    public final BigDecimal quantity;

    public final BigDecimal sum;


    public ReceiptRecord(Date date, String code, String name, String measureName, String groupCode, String groupName,
                         BigDecimal quantity, BigDecimal sum) {
        // ObjectUtils.clone returns null for a null date and a fresh copy otherwise, so a caller
        // that later changes its Date leaves this row unchanged.
        this.date = ObjectUtils.clone(date);
        this.code = code;
        this.name = name;
        this.measureName = measureName;
        this.groupCode = groupCode;
        this.groupName = groupName;
        this.quantity = quantity;
        this.sum = sum;
    }
}
