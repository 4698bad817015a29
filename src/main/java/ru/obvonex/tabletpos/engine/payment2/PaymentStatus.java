package ru.obvonex.tabletpos.engine.payment2;

/**
 * Результаты выполнения операций оплаты
 */
public enum PaymentStatus {

    /**
     * Ordinals are written into parcels, so add new values only at the end.
     */
    PE_RES_OK,
    PE_ERR_DRV_NOT_INITIALIZED,
    PE_ERR_PAY_SYSTEM_ERROR,

}
