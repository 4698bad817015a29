package ru.obvonex.tabletpos.engine.kass;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

/**
 * Record whose values are fixed at construction, except recordId, which can be set later through
 * setRecordId.
 */
public final class KassRecord extends IdentifiedEntity {
    private final String title;
    /**
     * The list passed in is kept as is, not copied, so later changes by the caller or through
     * getLines show in this record.
     */
    private final List<String> lines;
    private final String header;
    private final BigDecimal sum;
    private final String code;
    private final BigDecimal tax;
    private final BigDecimal discount;
    private final BigDecimal change;
    private final BigDecimal cash;
    private final BigDecimal card;
    /**
     * Not final: the only field that changes after construction.
     */
    private Long recordId;

    public KassRecord(Long _id, String _title, List<String> _lines, String _header, BigDecimal _sum, String _code, BigDecimal _tax, BigDecimal _discount, BigDecimal _change, BigDecimal _cash, BigDecimal _card, Long _recordId) {
        super(_id);
        title = _title;
        lines = _lines;
        header = _header;
        sum = _sum;
        code = _code;
        tax = _tax;
        discount = _discount;
        change = _change;
        cash = _cash;
        card = _card;
        recordId = _recordId;
    }

    public final String getTitle() {
        return title;
    }

    public final List<String> getLines() {
        return lines;
    }

    public final String getHeader() {
        return header;
    }

    public final BigDecimal getSum() {
        return sum;
    }

    public final String getCode() {
        return code;
    }

    public final BigDecimal getTax() {
        return tax;
    }

    public final BigDecimal getDiscount() {
        return discount;
    }

    public final BigDecimal getChange() {
        return change;
    }

    public final BigDecimal getCash() {
        return cash;
    }

    public final BigDecimal getCard() {
        return card;
    }

    public final void setRecordId(Long _recordId) {
        recordId = _recordId;
    }

    public final Long getRecordId() {
        return recordId;
    }
}
