/*
 * Checked exception with no message, cause or fields of its own.
 */
package ru.obvonex.tabletpos.engine.exchange.auto;

public class AutoExchangeException extends Exception {}
