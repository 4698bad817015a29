/*
 * Empty subtype of BarcodeParseException and a sibling of BarcodeFieldException; it adds no state.
 */
package ru.obvonex.tabletpos.engine.barcode;

public class BarcodeTypeException extends BarcodeParseException {
}
