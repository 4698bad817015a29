/*
 * Two packing kinds; WayBill keeps one as its packing field.
 */
package ru.obvonex.tabletpos.engine.egais2;

public enum PackingType {

    PACKED,
    UNPACKED,
}
