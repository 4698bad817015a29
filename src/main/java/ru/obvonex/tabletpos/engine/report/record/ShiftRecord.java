package ru.obvonex.tabletpos.engine.report.record;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.document.DocumentState;

/**
 * Immutable report row for a shift. groupId is a boxed Long and may be null. sessionNumber is
 * primitive and never null.
 */
public class ShiftRecord {
    public final String openedBy;
    public final String closedBy;
    public final CommodityType commodityType;
    public final String code;
    public final String title;
    public final Long groupId;

    public final BigDecimal cash;
    public final BigDecimal card;
    public final BigDecimal total;

    public final DocumentState state;
    public final Date opened;
    public final long sessionNumber;

    public ShiftRecord(String openedBy, String closedBy, CommodityType commodityType, String code, String title, Long groupId, BigDecimal cash, BigDecimal card, BigDecimal total, DocumentState state, Date opened, long sessionNumber) {
        this.openedBy = openedBy;
        this.closedBy = closedBy;
        this.commodityType = commodityType;
        this.code = code;
        this.title = title;
        this.groupId = groupId;
        this.cash = cash;
        this.card = card;
        this.total = total;
        this.state = state;
        // Stored as returned by ObjectUtils.clone rather than the caller's reference.
        this.opened = org.apache.commons.lang3.ObjectUtils.clone(opened);
        this.sessionNumber = sessionNumber;
    }
}
