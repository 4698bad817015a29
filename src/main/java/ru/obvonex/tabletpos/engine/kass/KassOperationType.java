/*
 * Distinguishes a sale operation from a return operation.
 */
package ru.obvonex.tabletpos.engine.kass;

public enum KassOperationType {
    KASS_SELL //Продажа
    , KASS_REVERT //Возврат
}
