package ru.obvonex.tabletpos.engine.barcode;

/**
 * Допустимые типы штрихкодов
 */
public enum BarcodeType {
    /**
     * The order declared here does not affect detection, because detectType fixes its own order.
     */
    UNKNOWN, EAN8, UPCA, EAN13, CODE39
}
