/*
 * Empty checked exception that extends Exception directly, so catching BarcodeParseException
 * misses it.
 */
package ru.obvonex.tabletpos.engine.barcode;

public class BarcodeChecksumException extends Exception {
}
