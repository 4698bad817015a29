/*
 * Turns an open-session transaction into a 45-slot string record for fiscal exchange. format
 * checks the transaction class and lets the inherited fillRecord fill the common slots. It then
 * writes the receipt and operation codes mapped from the header's document type, the session
 * number, and the header and session UUIDs. Any failed step throws ExchangeException with the
 * transaction id, and the partly built record is dropped.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.OpenSessionTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

/**
 * Открытие смены. В документе указывает ID смены.
 *
 */
public class OpenSessionRequest extends BaseRecordFormatter {

    /**
     * Конструктор.
     *
     * @param settings настройки обмена
     */
    public OpenSessionRequest(ExchangeSettings settings) {
        super(TransactionType.OPEN_SESSION, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {
        // A null transaction also fails this test, but getId() then throws NullPointerException
        // instead of ExchangeException.
        if (!(transaction instanceof OpenSessionTransaction)) {
            throw new ExchangeException(this, transaction.getId());
        }

        OpenSessionTransaction tx = (OpenSessionTransaction) transaction;
        DocumentHeader header = transaction.getHandler();

        // This record has 45 slots, not the 27 used by the other fiscal records, so slots 42 and
        // 44 can hold the UUIDs. This method does not write slots 26 to 41 or slot 43.
        String[] record = new String[45];

        if (!fillRecord(record, tx)) {
            throw new ExchangeException(this, transaction.getId());
        }

        TypeMapper.clearFields(record, 7, 5);

        ReceiptType receiptType = TypeMapper.toReceiptType(header.getDocumentType());
        if (receiptType == null) {
            throw new ExchangeException(this, transaction.getId());
        }
        record[12] = String.valueOf(receiptType.getCode());

        record[13] = header.getSessionNumber().toString();

        TypeMapper.clearFields(record, 14, 2);

        record[16] = "0";

        TypeMapper.clearFields(record, 17, 5);

        OperationType operationType = TypeMapper.toOperationType(header.getDocumentType());
        if (operationType == null) {
            throw new ExchangeException(this, transaction.getId());
        }
        record[22] = String.valueOf(operationType.getCode());

        TypeMapper.clearFields(record, 23, 3);

        record[42] = header.getUuid();

        record[44] = header.getSessionUuid();

        return record;
    }
}
