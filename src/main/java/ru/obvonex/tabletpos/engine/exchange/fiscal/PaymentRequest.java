/*
 * Formats a cash deposit or withdrawal transaction as a 27-slot fiscal record. The transaction
 * type comes from the constructor, so one class serves more than one type. After fillRecord fills
 * the common slots, format writes the account code, the signed amount, and the receipt and
 * operation codes mapped from the document type. A missing mapping or a failed fillRecord throws
 * ExchangeException with the transaction id.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import java.math.BigDecimal;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.PaymentTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

/**
 * Внесение/выплата. В объекте - тип внесения, сумма.
 *
 */
public class PaymentRequest extends BaseRecordFormatter {

    /**
     * Конструктор.
     *
     * @param type тип транзакции
     * @param settings настройки обмена
     */
    public PaymentRequest(TransactionType type, ExchangeSettings settings) {
        super(type, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {
        if (!(transaction instanceof PaymentTransaction)) {
            throw new ExchangeException(this, transaction.getId());
        }

        PaymentTransaction tx = (PaymentTransaction) transaction;
        DocumentHeader header = transaction.getHandler();

        String[] record = new String[27];

        if (!fillRecord(record, tx)) {
            throw new ExchangeException(this, transaction.getId());
        }

        TypeMapper.clearFields(record, 7, 1);

        record[8] = String.valueOf(tx.getAccount().getCode());

        // The amount is multiplied by the sign that signOf gives for the document type, so if it
        // returns -1, an amount of 500.00 is written as -500.00.
        BigDecimal sum = MoneyMath.multiplyRounded(tx.getAmount(), DocType.signOf(header.getDocumentType()));

        record[9] = formatAmount(sum);

        TypeMapper.clearFields(record, 10, 1);

        // Slot 11 gets the same signed sum as slot 9, and slot 10 stays cleared.
        record[11] = formatAmount(sum);

        ReceiptType receiptType = TypeMapper.toReceiptType(header.getDocumentType());
        if (receiptType == null) {
            throw new ExchangeException(this, transaction.getId());
        }
        record[12] = String.valueOf(receiptType.getCode());

        // If the header has no session number, this throws NullPointerException, not
        // ExchangeException.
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
