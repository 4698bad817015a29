/*
 * Turns a receipt-close transaction into a 36-field export record. After the type check and
 * fillRecord, it writes a mark description, the signed cash and card totals, the receipt and
 * operation codes and the session number. An optional reference id goes to 24. A type mismatch, a
 * failed fillRecord or an unmapped document type raises ExchangeException with the transaction id.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.DocumentCloseTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.QuantityMath;

/**
 * Описатель закрытия чека.
 */
public class DocumentCloseCommand extends BaseRecordFormatter {

    public DocumentCloseCommand(ExchangeSettings settings) {
        super(TransactionType.DOCUMENT_CLOSE, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {

        if (!(transaction instanceof DocumentCloseTransaction)) throw new ExchangeException(this, transaction.getId());
        DocumentCloseTransaction documentCloseTransaction = (DocumentCloseTransaction)transaction;
        DocumentHeader handler = documentCloseTransaction.getHandler();

        // The 36 slots run from 0 to 35, and writes here start at 7.
        String[] record = new String[36];
        if (!fillRecord(record, documentCloseTransaction)) throw new ExchangeException(this, transaction.getId());

        // The inherited mark description fills 7, and 8 and 9 are cleared.
        record[7] = describeMark(documentCloseTransaction);
        TypeMapper.clearFields(record, 8, 2);

        DocType docType = handler.getDocumentType();
        // Both totals carry the document type's sign. Cash goes through QuantityMath and
        // formatVolume, and card goes through MoneyMath rounding and formatAmount. With a sign of
        // -1, a card total of 100 is formatted from -100.
        record[10] = formatVolume(QuantityMath.multiplyQuantity(documentCloseTransaction.getCash(), DocType.signOf(docType)));
        record[11] = formatAmount(MoneyMath.multiplyRounded(documentCloseTransaction.getCard(), DocType.signOf(docType)));

        // The receipt code is read again from the header. A null from this lookup refuses the
        // record.
        ReceiptType receiptType = TypeMapper.toReceiptType(handler.getDocumentType());
        if (receiptType == null) throw new ExchangeException(this, transaction.getId());
        record[12] = String.valueOf(receiptType.getCode());

        record[13] = handler.getSessionNumber().toString();
        // A null session number on the line above throws NullPointerException, not
        // ExchangeException.
        TypeMapper.clearFields(record, 14, 2);
        record[16] = "0";
        TypeMapper.clearFields(record, 17, 5);

        OperationType operationType = TypeMapper.toOperationType(handler.getDocumentType());
        if (operationType == null) throw new ExchangeException(this, transaction.getId());
        record[22] = String.valueOf(operationType.getCode());
        TypeMapper.clearFields(record, 23, 1);

        // The reference id is optional. Without it, 24 is cleared; otherwise its toString text is
        // written.
        if (documentCloseTransaction.getReferenceId() == null)
            TypeMapper.clearFields(record, 24, 1);
        else
            record[24] = documentCloseTransaction.getReferenceId().toString();

        TypeMapper.clearFields(record, 25, 1);
        // A start of 27 with a count of 9 reaches index 35, the end of the array.
        TypeMapper.clearFields(record, 27, 9);

        return record;
    }
}
