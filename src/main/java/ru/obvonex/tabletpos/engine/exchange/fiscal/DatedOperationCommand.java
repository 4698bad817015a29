/*
 * Formats fiscal-print transactions into a 45-field export record. The transaction type comes from
 * the caller, so one class can serve several types that share this layout. After the type check
 * and fillRecord, it writes the amount, discount and tax, the receipt and operation codes, a
 * slash-joined reference at 25, and the document and session UUIDs at 42 and 44. A failure at any
 * check raises ExchangeException with the transaction id.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.FprintTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

public class DatedOperationCommand extends BaseRecordFormatter {
    /**
     * Unlike the other commands, the type is a parameter. The instanceof check in format still
     * accepts only FprintTransaction, whatever type is passed here.
     */
    public DatedOperationCommand(TransactionType transactionType, ExchangeSettings settings) {
        super(transactionType, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {
        if (!(transaction instanceof FprintTransaction)) throw new ExchangeException(this, transaction.getId());
        FprintTransaction fprintTransaction = (FprintTransaction)transaction;
        DocumentHeader handler = transaction.getHandler();

        String[] record = new String[45];
        if (!fillRecord(record, fprintTransaction)) throw new ExchangeException(this, transaction.getId());

        TypeMapper.clearFields(record, 7, 2);

        // Amount, discount and tax fill 9 to 11 as stored, with no document-type sign applied.
        record[9] =  formatAmount(fprintTransaction.getAmount());
        record[10] = formatAmount(fprintTransaction.getDiscount());
        record[11] = formatAmount(fprintTransaction.getTax());

        ReceiptType receiptType = TypeMapper.toReceiptType(handler.getDocumentType());
        if (receiptType == null) throw new ExchangeException(this, transaction.getId());
        record[12] = String.valueOf(receiptType.getCode());

        record[13] = handler.getSessionNumber().toString();
        TypeMapper.clearFields(record, 14, 2);
        record[16] = "0";
        TypeMapper.clearFields(record, 17, 5);

        OperationType operationType = TypeMapper.toOperationType(handler.getDocumentType());
        if (operationType == null) throw new ExchangeException(this, transaction.getId());
        record[22] = String.valueOf(operationType.getCode());
        // Clears only 23 and 24, because 25 receives the joined reference below.
        TypeMapper.clearFields(record, 23, 2);

        // Joins the three values with slashes: operation 3, device 12 and session 7 give "3/12/7".
        // String.format renders a null argument as the text "null".
        record[25] = String.format("%1$s/%2$s/%3$s",
                fprintTransaction.getOperationCode(),
                fprintTransaction.getDeviceNumber(),
                fprintTransaction.getSessionNumber());

        record[42] = handler.getUuid();
        record[44] = handler.getSessionUuid();

        return record;
    }
}
