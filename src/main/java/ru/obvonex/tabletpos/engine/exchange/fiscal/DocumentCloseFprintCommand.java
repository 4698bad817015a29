/*
 * Turns a fiscal-print receipt-close transaction into a 36-field export record. After the type
 * check and fillRecord, it writes the amount at 11, then the receipt code, the session number and
 * the operation code. It then writes a slash-joined fiscal text, code and number at 25 and clears
 * slots 27 to 35. A wrong class, a failed fillRecord or an unmapped document type raises
 * ExchangeException with the transaction id.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.DocumentCloseFprintTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

public class DocumentCloseFprintCommand extends BaseRecordFormatter {
    public DocumentCloseFprintCommand(ExchangeSettings settings) {
        super(TransactionType.DOCUMENT_CLOSE_FPRINT, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {

        if (!(transaction instanceof DocumentCloseFprintTransaction)) throw new ExchangeException(this, transaction.getId());
        DocumentCloseFprintTransaction documentCloseFprintTransaction = (DocumentCloseFprintTransaction)transaction;
        DocumentHeader handler = transaction.getHandler();

        String[] record = new String[36];
        if (!fillRecord(record, documentCloseFprintTransaction)) throw new ExchangeException(this, transaction.getId());
        // Clears 7 to 10, so the amount is the only value among slots 7 to 11.
        TypeMapper.clearFields(record, 7, 4);

        // The amount is written as stored, with no document-type sign.
        record[11] = formatAmount(documentCloseFprintTransaction.getAmount());

        ReceiptType receiptType = TypeMapper.toReceiptType(handler.getDocumentType());
        if (receiptType == null) throw new ExchangeException(this, transaction.getId());
        record[12] = String.valueOf(receiptType.getCode());

        // A null session number throws NullPointerException here.
        record[13] = handler.getSessionNumber().toString();
        TypeMapper.clearFields(record, 14, 2);
        record[16] = "0";
        TypeMapper.clearFields(record, 17, 5);

        OperationType operationType = TypeMapper.toOperationType(handler.getDocumentType());
        if (operationType == null) throw new ExchangeException(this, transaction.getId());
        record[22] = String.valueOf(operationType.getCode());
        TypeMapper.clearFields(record, 23, 2);

        // Joins text, code and number with slashes: text ABC, code 12 and number 345 give
        // "ABC/12/345". A null argument appears as "null".
        record[25] = String.format("%1$s/%2$s/%3$s",
                documentCloseFprintTransaction.getFiscalText(),
                documentCloseFprintTransaction.getFiscalCode(),
                documentCloseFprintTransaction.getFiscalNumber());

        // A start of 27 with a count of 9 covers 27 to 35, the last index of the array.
        TypeMapper.clearFields(record, 27, 9);

        return record;
    }
}
