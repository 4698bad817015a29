/*
 * Turns a cash-income transaction into a 27-field export record of strings. format checks the
 * concrete type and lets the inherited fillRecord populate the leading fields. It then writes the
 * amount, the receipt code, the session number and the operation code at fixed indices and clears
 * the slots between them. A type mismatch, a failed fillRecord or a document type with no mapping
 * ends in ExchangeException carrying the transaction id.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.CashIncomeTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

public class CashIncomeCommand extends BaseRecordFormatter {
    public CashIncomeCommand(ExchangeSettings settings) {
        super(TransactionType.CASH_INCOME, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {

        if (!(transaction instanceof CashIncomeTransaction)) throw new ExchangeException(this, transaction.getId());
        CashIncomeTransaction cashIncomeTransaction = (CashIncomeTransaction)transaction;
        DocumentHeader handler = transaction.getHandler();

        // The length is fixed at 27, so indices 0 to 26 are valid. Writes here start at 7, which
        // leaves the lower indices to fillRecord.
        String[] record = new String[27];
        if (!fillRecord(record, cashIncomeTransaction)) throw new ExchangeException(this, transaction.getId());
        // Clears four slots starting at 7, that is 7 to 10, so the amount lands directly after
        // them at 11.
        TypeMapper.clearFields(record, 7, 4);

        record[11] = formatAmount(cashIncomeTransaction.getAmount());

        // The receipt and operation types both come from the header's document type. A null means
        // that type has no mapping, and the record is refused.
        ReceiptType receiptType = TypeMapper.toReceiptType(handler.getDocumentType());
        if (receiptType == null) throw new ExchangeException(this, transaction.getId());
        record[12] = String.valueOf(receiptType.getCode());

        // A null session number would throw NullPointerException here rather than
        // ExchangeException.
        record[13] = handler.getSessionNumber().toString();
        TypeMapper.clearFields(record, 14, 2);
        record[16] = "0";
        TypeMapper.clearFields(record, 17, 5);

        OperationType operationType = TypeMapper.toOperationType(handler.getDocumentType());
        if (operationType == null) throw new ExchangeException(this, transaction.getId());
        record[22] = String.valueOf(operationType.getCode());
        TypeMapper.clearFields(record, 23, 3);

        return record;
    }
}
