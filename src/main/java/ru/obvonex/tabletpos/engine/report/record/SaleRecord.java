/*
 * Report row for one sale line: a date, a name, a Commodity and a Document2 reference, and price,
 * tax, discount and total amounts, all in public final fields set once by the constructor.
 */
package ru.obvonex.tabletpos.engine.report.record;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.document.Document2;

import org.apache.commons.lang3.ObjectUtils;

public class SaleRecord {

    public final Date date;
    public final String name;
    public final Commodity type;
    public final Document2 category;
    public final BigDecimal price;
    public final BigDecimal tax;
    public final BigDecimal discount;
    public final BigDecimal total;

    public SaleRecord(Date date, String name, Commodity type, Document2 category, BigDecimal price, BigDecimal tax, BigDecimal discount, BigDecimal total) {
        // Stored as returned by ObjectUtils.clone rather than the caller's reference.
        this.date = ObjectUtils.clone(date);
        // The Commodity and Document2 objects are shared with the caller, not copied. Changes made
        // to them afterwards show through this row, unlike changes to the date.
        this.type = type;
        this.name = name;
        this.category = category;
        this.price = price;
        this.tax = tax;
        this.discount = discount;
        this.total = total;
    }
}
