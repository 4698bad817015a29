package ru.obvonex.tabletpos.engine.exchange.export;

import ru.obvonex.tabletpos.engine.transaction.Transaction;

/**
 * Turns one Transaction into the fields of an export record. HandlerRegistry.handlerFor picks the
 * implementation.
 */
public interface RecordFormatter {
    /**
     * Формирует поля записи операции
     *
     * @param transaction  операция
     * @return string[]    поля операции
     * @throws ExchangeException  Ошибка при записи
     */
    public String[] format(Transaction transaction) throws ExchangeException;
}
