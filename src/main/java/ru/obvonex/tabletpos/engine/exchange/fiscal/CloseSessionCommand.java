/*
 * Turns a close-session transaction into an export record holding the session's cash and cashless
 * totals, the receipt and operation codes, and the document and session UUIDs. The concrete type
 * is checked first, and fillRecord fills the leading fields. The remaining fields are written or
 * cleared at fixed indices. A type mismatch, a failed fillRecord or an unmapped document type
 * raises ExchangeException with the transaction id.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.CloseSessionTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

/**
 * Builds the close session record with 45 fields, which is needed to reach the document UUID at 42 and
 * the session UUID at 44.
 */
public class CloseSessionCommand extends BaseRecordFormatter {
    public CloseSessionCommand(ExchangeSettings settings) {
        super(TransactionType.CLOSE_SESSION, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {

        if (!(transaction instanceof CloseSessionTransaction)) throw new ExchangeException(this, transaction.getId());
        CloseSessionTransaction closeSessionTransaction = (CloseSessionTransaction)transaction;
        DocumentHeader handler = transaction.getHandler();

        String[] record = new String[45];
        if (!fillRecord(record, closeSessionTransaction)) throw new ExchangeException(this, transaction.getId());
        TypeMapper.clearFields(record, 7, 2);

        // Cash goes to 9 and cashless to 11, with slot 10 cleared between them. Neither value is
        // signed by the document type.
        record[9] =  formatAmount(closeSessionTransaction.getCash());
        TypeMapper.clearFields(record, 10, 1);
        record[11] = formatAmount(closeSessionTransaction.getCashless());

        // Both code lookups depend only on the header's document type. A null from either one
        // aborts the export for this transaction.
        ReceiptType receiptType = TypeMapper.toReceiptType(handler.getDocumentType());
        if (receiptType == null) throw new ExchangeException(this, transaction.getId());
        record[12] = String.valueOf(receiptType.getCode());

        // A null session number throws NullPointerException here rather than ExchangeException.
        record[13] = handler.getSessionNumber().toString();
        TypeMapper.clearFields(record, 14, 2);
        record[16] = "0";
        TypeMapper.clearFields(record, 17, 5);

        OperationType operationType = TypeMapper.toOperationType(handler.getDocumentType());
        if (operationType == null) throw new ExchangeException(this, transaction.getId());
        record[22] = String.valueOf(operationType.getCode());
        TypeMapper.clearFields(record, 23, 3);

        // Both UUIDs are copied from the header as they are.
        record[42] = handler.getUuid();
        record[44] = handler.getSessionUuid();

        return record;
    }
}
