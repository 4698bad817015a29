/*
 * Converts a revenue-registration transaction into a 27-slot fiscal record holding the cash, card
 * and other payment sums. format checks the transaction class, lets fillRecord fill the common
 * slots and writes the three sums. It then writes the receipt and operation codes mapped from the
 * header's document type, plus the session number. Each failed check throws ExchangeException with
 * the transaction id.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.RegisterBillsTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

/**
 * Регистрация выручки. Типы оплаты хранятся в объекте.
 *
 */
public class RegisterBillsRequest extends BaseRecordFormatter {

    /**
     * Конструктор.
     *
     * @param settings настройки обмена
     */
    public RegisterBillsRequest(ExchangeSettings settings) {
        super(TransactionType.REGISTER_BILLS, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {
        // A null transaction fails this test, and getId() then throws NullPointerException.
        if (!(transaction instanceof RegisterBillsTransaction)) {
            throw new ExchangeException(this, transaction.getId());
        }

        RegisterBillsTransaction tx = (RegisterBillsTransaction) transaction;
        DocumentHeader header = transaction.getHandler();

        String[] record = new String[27];

        if (!fillRecord(record, tx)) {
            throw new ExchangeException(this, transaction.getId());
        }

        TypeMapper.clearFields(record, 7, 2);

        // The three sums go into slots 9 to 11 as stored, without the document-type sign that
        // payment and position records apply.
        record[9] = formatAmount(tx.getCashSum());
        record[10] = formatVolume(tx.getCardSum());
        record[11] = formatAmount(tx.getOtherSum());

        // The mapping runs after the sums are written, so an unmapped document type throws away a
        // record that is already mostly built.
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

        return record;
    }
}
