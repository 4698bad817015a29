/*
 * Thrown when the parsed OperationType is neither SELL nor PAYBACK_BY_SUM.
 */
package ru.obvonex.tabletpos.engine.deeplink;

public class UnsupportedOperationTypeException extends Exception {
}
