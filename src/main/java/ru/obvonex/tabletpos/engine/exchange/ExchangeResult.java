/*
 * Overall outcome of an exchange run, ordered from clean to failed.
 */
package ru.obvonex.tabletpos.engine.exchange;

public enum ExchangeResult {
    SUCCESSFUL,
    WITH_WARNINGS,
    WITH_ERRORS;
}
