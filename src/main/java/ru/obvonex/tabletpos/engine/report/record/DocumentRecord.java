package ru.obvonex.tabletpos.engine.report.record;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Immutable report row for a document. Only the date goes through d_2.b. The other values are
 * stored as given.
 */
public class DocumentRecord {
    public final Date date;

    public final String number;

    public final String cashier;

    public final String terminal;

    public final String note;

    public final String code;

    public final BigDecimal sum;

    public final BigDecimal total;

    public DocumentRecord(Date date, String number, String cashier, String terminal, String note, String code,
                          BigDecimal sum, BigDecimal total) {
        this.date = org.apache.a.c.d_2.b(date);
        this.number = number;
        this.cashier = cashier;
        this.terminal = terminal;
        this.note = note;
        this.code = code;
        this.sum = sum;
        this.total = total;
    }
}
