/*
 * Four alcohol kind constants with no attached data or behaviour.
 */
package ru.obvonex.tabletpos.engine.egais2;

public enum AlcoholKind {
    AP,
    SSP,
    SSNP,
    SPIRT
}
