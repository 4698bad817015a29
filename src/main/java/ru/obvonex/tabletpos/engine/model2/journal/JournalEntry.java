/*
 * Journal record with a date, name, number, amount and total. No setters are declared here, so the
 * constructors fix these values. The shorter constructor forwards to the longer one with a null
 * id, and only the date is copied on the way in and out.
 */
package ru.obvonex.tabletpos.engine.model2.journal;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public class JournalEntry  extends IdentifiedEntity {

    private Date date;

    /**
     * Returns the result of ObjectUtils.clone(date) rather than the stored field itself.
     */
    public Date getDate() {
        return ObjectUtils.clone(date);
    }

    private String name;

    public String getName() {
        return name;
    }

    private Long number;

    public Long getNumber() {
        return number;
    }

    private BigDecimal amount;

    public BigDecimal getAmount() {
        return amount;
    }

    private BigDecimal total;

    public BigDecimal getTotal() {
        return total;
    }

    public JournalEntry(Date date, String name, Long number, BigDecimal amount, BigDecimal total) {
        this(null, date, name, number, amount, total);
    }

    public JournalEntry(Long id, Date date, String name, Long number, BigDecimal amount, BigDecimal total) {
        super(id);
        // The stored date is a clone (ObjectUtils.clone) of the argument.
        this.date = ObjectUtils.clone(date);
        // Name, number, amount and total are stored as given, with no null or range check, so
        // readers must handle null in any of them.
        this.name = name;
        this.number = number;
        this.amount = amount;
        this.total = total;
    }

}
