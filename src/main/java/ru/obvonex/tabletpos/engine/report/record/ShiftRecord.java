/*
 * Row of public final fields describing one item: its code, name, type, barcode, mark, alco code,
 * tare volume, price and alcohol by volume. It also carries the document state, date and document
 * number it belongs to.
 */
package ru.obvonex.tabletpos.engine.report.record;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.document.DocumentState;

import org.apache.commons.lang3.ObjectUtils;

/**
 * One opened-tare position of the open tare journal, as OpenTareQuery reads it.
 */
public class ShiftRecord {
    public final String code;
    public final String name;
    public final CommodityType type;
    public final String barcode;
    public final String mark;
    /**
     * Boxed Long, so the alco code may be null, unlike documentNumber, which is a primitive and
     * always has a value.
     */
    public final Long alcoCode;

    public final BigDecimal tareVolume;
    public final BigDecimal price;
    public final BigDecimal alcoholByVolume;

    public final DocumentState state;
    public final Date date;
    public final long documentNumber;

    /**
     * Strings, enums and BigDecimals are kept as given, and only the date is cloned.
     */
    public ShiftRecord(String code, String name, CommodityType type, String barcode, String mark, Long alcoCode, BigDecimal tareVolume, BigDecimal price, BigDecimal alcoholByVolume, DocumentState state, Date date, long documentNumber) {
        this.code = code;
        this.name = name;
        this.type = type;
        this.barcode = barcode;
        this.mark = mark;
        this.alcoCode = alcoCode;
        this.tareVolume = tareVolume;
        this.price = price;
        this.alcoholByVolume = alcoholByVolume;
        this.state = state;
        // Stored as returned by ObjectUtils.clone rather than the caller's reference.
        this.date = ObjectUtils.clone(date);
        this.documentNumber = documentNumber;
    }
}
