/*
 * Empty checked exception; it subclasses BarcodeParseException, so handlers for that also catch
 * it.
 */
package ru.obvonex.tabletpos.engine.barcode;

public class BarcodeFieldException extends BarcodeParseException {
}
