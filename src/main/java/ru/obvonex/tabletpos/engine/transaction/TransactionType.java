package ru.obvonex.tabletpos.engine.transaction;

/**
 * Тип транзакции
 */
public enum TransactionType {
    /**
     * Скидка на документ
     */
    DISCOUNT_DOCUMENT,
    /**
     * Скидка на позицию
     */
    DISCOUNT_POSITION,
    /**
     * Скидка на документ и на позицию
     */
    DISCOUNT_DOCUMENT_POSITION,
    /**
     * Отмена документа
     */
    DOCUMENT_CANCEL,
    /**
     * Открытие документа
     */
    DOCUMENT_OPEN,
    /**
     * Закрытие документа
     */
    DOCUMENT_CLOSE,
    /**
     * Закрытие фискального документа
     */
    DOCUMENT_CLOSE_FPRINT,
    /**
     * Регистрация позиции
     */
    REGISTER_POSITION,
    /**
     * Оприходование купюр по валюте.
     */
    REGISTER_BILLS,
    /**
     * Приход денег в кассу
     */
    CASH_INCOME,
    /**
     * Расход денег из кассы
     */
    CASH_OUTCOME,
    /**
     * Инвентаризация
     */
    INVENTORY,
    /**
     * Платеж
     */
    PAYMENT,
    /**
     * Открытие смены
     */
    OPEN_SESSION,
    /**
     * Закрытие смены
     */
    CLOSE_SESSION,
    /**
     * Открытие смены на фискальном регистраторе
     */
    FPRINT_OPEN_SESSION,
    /**
     * X-отчет
     */
    FPRINT_X_REPORT,
    /**
     * Z-отчет
     */
    FPRINT_Z_REPORT,
    /**
     * Информация о НДС по позиции
     */
    POSITION_TAX,
    /**
     * Переоценка валют
     */
    REVALUATION,

}
