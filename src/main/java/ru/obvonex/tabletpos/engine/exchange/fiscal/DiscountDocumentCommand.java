/*
 * Turns a whole-document discount transaction into a 27-field export record. After the type check
 * and fillRecord, it writes a mark description, a constant 1 at 9, and two discount values signed
 * by the document type at 10 and 11. It then writes the receipt code, the session number, a run of
 * zeros and the operation code. A type mismatch, a failed fillRecord or an unmapped document type
 * raises ExchangeException.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.DiscountDocumentTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.common.MoneyMath;

public class DiscountDocumentCommand extends BaseRecordFormatter {
    public DiscountDocumentCommand(ExchangeSettings settings) {
        super(TransactionType.DISCOUNT_DOCUMENT, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {

        if (!(transaction instanceof DiscountDocumentTransaction)) throw new ExchangeException(this, transaction.getId());
        DiscountDocumentTransaction discountDocumentTransaction = (DiscountDocumentTransaction)transaction;
        DocumentHeader handler = transaction.getHandler();

        String[] record = new String[27];
        if (!fillRecord(record, discountDocumentTransaction)) throw new ExchangeException(this, transaction.getId());

        // describeMark is inherited. Its text lands at 7, and slot 8 after it is cleared.
        record[7] = describeMark(discountDocumentTransaction);
        TypeMapper.clearFields(record, 8, 1);

        // Slot 9 is a constant "1" in each discount record, while the register-position record
        // writes "0" there.
        record[9] = "1";

        // The same docType feeds both signOf calls, so the two discount values always carry one
        // shared sign.
        DocType docType = handler.getDocumentType();
        // Field 10 is the percent (getDiscountAmount holds the PERCENT column of
        // DiscountDocumentTable) and field 11 the sum (getDiscountPercent holds DISCOUNT_SUMM).
        // Both take the sign of the document type. If signOf yields -1, 5 is written as -5.
        BigDecimal discountPercent = MoneyMath.multiplyRounded(discountDocumentTransaction.getDiscountPercent(), DocType.signOf(docType));
        record[10] = formatAmount(MoneyMath.multiplyRounded(discountDocumentTransaction.getDiscountAmount(), DocType.signOf(docType)));
        record[11] = formatAmount(discountPercent);

        // The receipt type is looked up again from the header rather than from docType above. The
        // value is the same, and a null still refuses the record.
        ReceiptType receiptType = TypeMapper.toReceiptType(handler.getDocumentType());
        if (receiptType == null) throw new ExchangeException(this, transaction.getId());
        record[12] = String.valueOf(receiptType.getCode());

        record[13] = handler.getSessionNumber().toString();
        // Here 14, 15 and 16 are explicit zeros, whereas the cash, session and document records
        // clear 14 and 15.
        record[14] = "0";
        record[15] = "0";
        record[16] = "0";
        TypeMapper.clearFields(record, 17, 5);

        OperationType operationType = TypeMapper.toOperationType(handler.getDocumentType());
        if (operationType == null) throw new ExchangeException(this, transaction.getId());
        record[22] = String.valueOf(operationType.getCode());
        // Clears 23 to 25 after the operation code at 22.
        TypeMapper.clearFields(record, 23, 3);

        return record;
    }
}
