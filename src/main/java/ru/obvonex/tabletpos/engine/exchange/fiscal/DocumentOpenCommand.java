/*
 * Turns a receipt-open transaction into a 45-field export record. After the type check and
 * fillRecord, it writes a mark description, the receipt and operation codes and the session
 * number. Depending on the transaction, it then writes an optional reference id with its serial
 * and, for revaluation documents, a creation timestamp. Finally it writes the document and session
 * UUIDs at 42 and 44. A wrong class, a failed fillRecord or an unmapped document type raises
 * ExchangeException with the transaction id.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.format.FieldFormatter;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.DocumentOpenTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

/**
 * Описатель открытия чека.
 */
public class DocumentOpenCommand extends BaseRecordFormatter {
    /**
     * The open record has 45 fields, which is needed to reach the serial at 43 and the session UUID at
     * 44.
     */
    public DocumentOpenCommand(ExchangeSettings settings) {
        super(TransactionType.DOCUMENT_OPEN, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {

        if (!(transaction instanceof DocumentOpenTransaction)) throw new ExchangeException(this, transaction.getId());
        // The header is read before the cast. Both steps come after the instanceof check, so the
        // cast cannot fail.
        DocumentHeader handler = transaction.getHandler();
        DocumentOpenTransaction documentOpenTransaction = (DocumentOpenTransaction) transaction;

        String[] record = new String[45];
        if (!fillRecord(record, documentOpenTransaction)) throw new ExchangeException(this, transaction.getId());

        // The inherited mark description fills 7, and 8 to 11 are cleared, so no amounts are
        // written in an open record.
        record[7] = describeMark(documentOpenTransaction);
        TypeMapper.clearFields(record, 8, 4);

        ReceiptType receiptType = TypeMapper.toReceiptType(handler.getDocumentType());
        if (receiptType == null) throw new ExchangeException(this, transaction.getId());
        record[12] = String.valueOf(receiptType.getCode());

        // A null session number throws NullPointerException, not ExchangeException.
        record[13] = handler.getSessionNumber().toString();
        TypeMapper.clearFields(record, 14, 2);
        record[16] = "0";
        TypeMapper.clearFields(record, 17, 5);

        OperationType operationType = TypeMapper.toOperationType(handler.getDocumentType());
        if (operationType == null) throw new ExchangeException(this, transaction.getId());
        record[22] = String.valueOf(operationType.getCode());
        TypeMapper.clearFields(record, 23, 1);

        // The reference id decides two slots together. With an id, 24 gets the id text and 43 the
        // serial; without one, both are cleared. A serial is never written without a reference.
        if (documentOpenTransaction.getReferenceId() == null) {
            TypeMapper.clearFields(record, 24, 1);
            TypeMapper.clearFields(record, 43, 1);
        } else {
            record[24] = documentOpenTransaction.getReferenceId().toString();
            record[43] = documentOpenTransaction.getSerial();
        }
        TypeMapper.clearFields(record, 25, 1);
        TypeMapper.clearFields(record, 27, 8);

        // Only REVALUATION documents carry the creation time at 35, formatted with the dateFormat
        // of the settings held by the base class. Every other type has 35 cleared.
        if (handler.getDocumentType() != DocType.REVALUATION)
            TypeMapper.clearFields(record, 35, 1);
        else
            record[35] = FieldFormatter.formatDateTime(handler.getCreatedAt(), this.settings.dateFormat);

        // The UUIDs are written whichever reference branch ran above.
        record[42] = handler.getUuid();
        record[44] = handler.getSessionUuid();

        return record;
    }
}
