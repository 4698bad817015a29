/*
 * Turns a discount attached to a document position into a 27-field export record. After the type
 * check and fillRecord, it writes a mark description, a constant 1, and the percent and fixed
 * amount signed by the document type. It then writes the receipt code, the session number, zeros
 * at 14 to 16 and the operation code. A wrong class, a failed fillRecord or an unmapped document
 * type raises ExchangeException with the transaction id.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.DiscountDocumentPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.common.MoneyMath;

public class DiscountDocumentPositionCommand extends BaseRecordFormatter {
    public DiscountDocumentPositionCommand(ExchangeSettings settings) {
        super(TransactionType.DISCOUNT_DOCUMENT_POSITION, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {

        if (!(transaction instanceof DiscountDocumentPositionTransaction)) throw new ExchangeException(this, transaction.getId());
        DiscountDocumentPositionTransaction discountDocumentPositionTransaction = (DiscountDocumentPositionTransaction)transaction;
        DocumentHeader handler = transaction.getHandler();

        String[] record = new String[27];
        if (!fillRecord(record, discountDocumentPositionTransaction)) throw new ExchangeException(this, transaction.getId());

        // The inherited mark description fills 7, and 8 is cleared.
        record[7] = describeMark(discountDocumentPositionTransaction);
        TypeMapper.clearFields(record, 8, 1);

        record[9] = "1";

        DocType docType = handler.getDocumentType();
        // Each value is multiplied by the document type's sign and rounded. With a sign of -1, a
        // 10 percent discount and a fixed 50 become -10 and -50 before formatting.
        BigDecimal discountPercent = MoneyMath.multiplyRounded(discountDocumentPositionTransaction.getDiscountPercent(), DocType.signOf(docType));
        BigDecimal fixedAmount = MoneyMath.multiplyRounded(discountDocumentPositionTransaction.getFixedAmount(), DocType.signOf(docType));
        // The percent goes to 10 and the fixed amount to 11, and both are written with
        // formatAmount.
        record[10] = formatAmount(discountPercent);
        record[11] = formatAmount(fixedAmount);

        ReceiptType receiptType = TypeMapper.toReceiptType(handler.getDocumentType());
        if (receiptType == null) throw new ExchangeException(this, transaction.getId());
        record[12] = String.valueOf(receiptType.getCode());

        // A null session number fails here with NullPointerException, not ExchangeException.
        record[13] = handler.getSessionNumber().toString();
        // Slots 14 to 16 are explicit zeros rather than cleared.
        record[14] = "0";
        record[15] = "0";
        record[16] = "0";
        TypeMapper.clearFields(record, 17, 5);

        // A null operation type means the document type has no operation mapping, and the record
        // is refused.
        OperationType operationType = TypeMapper.toOperationType(handler.getDocumentType());
        if (operationType == null) throw new ExchangeException(this, transaction.getId());
        record[22] = String.valueOf(operationType.getCode());
        TypeMapper.clearFields(record, 23, 3);

        return record;
    }
}
