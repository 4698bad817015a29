/*
 * Empty checked exception and common parent of the field and type parse exceptions.
 */
package ru.obvonex.tabletpos.engine.barcode;

public class BarcodeParseException extends Exception {
}
