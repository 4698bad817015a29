/*
 * Turns a per-position discount transaction into a 27-field export record. After the type check
 * and fillRecord, it clears 7 and 8, writes a constant 1 at 9, and writes two discount values
 * signed by the document type at 10 and 11. It then writes the receipt code, the session number,
 * zeros at 14 to 16 and the operation code. A type mismatch, a failed fillRecord or an unmapped
 * document type raises ExchangeException.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.DiscountPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.common.MoneyMath;

public class DiscountPositionCommand extends BaseRecordFormatter {
    public DiscountPositionCommand(ExchangeSettings settings) {
        super(TransactionType.DISCOUNT_POSITION, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {

        if (!(transaction instanceof DiscountPositionTransaction)) throw new ExchangeException(this, transaction.getId());
        DiscountPositionTransaction discountPositionTransaction = (DiscountPositionTransaction)transaction;
        DocumentHeader handler = transaction.getHandler();

        String[] record = new String[27];
        if (!fillRecord(record, discountPositionTransaction)) throw new ExchangeException(this, transaction.getId());

        // No mark description is written here: both 7 and 8 are cleared, unlike the two other
        // discount records.
        TypeMapper.clearFields(record, 7, 2);

        // Slot 9 is "1" for discounts, while the register-position record puts "0" there.
        record[9] = "1";

        // Both values below use this one docType, so they always carry the same sign.
        DocType docType = handler.getDocumentType();
        // Field 10 is the percent (getDiscountAmount holds the PERCENT column of
        // DiscountPositionTable) and field 11 the sum (getDiscountPercent holds DISCOUNT_SUMM).
        // Both take the sign of the document type. If signOf yields -1, 5 is written as -5.
        BigDecimal discountPercent = MoneyMath.multiplyRounded(discountPositionTransaction.getDiscountPercent(), DocType.signOf(docType));
        record[10] = formatAmount(MoneyMath.multiplyRounded(discountPositionTransaction.getDiscountAmount(), DocType.signOf(docType)));
        record[11] = formatAmount(discountPercent);

        // A null receipt type stops the export of this transaction with ExchangeException.
        ReceiptType receiptType = TypeMapper.toReceiptType(handler.getDocumentType());
        if (receiptType == null) throw new ExchangeException(this, transaction.getId());
        record[12] = String.valueOf(receiptType.getCode());

        record[13] = handler.getSessionNumber().toString();
        // Slots 14, 15 and 16 are written as "0" rather than cleared.
        record[14] = "0";
        record[15] = "0";
        record[16] = "0";
        TypeMapper.clearFields(record, 17, 5);

        OperationType operationType = TypeMapper.toOperationType(handler.getDocumentType());
        if (operationType == null) throw new ExchangeException(this, transaction.getId());
        record[22] = String.valueOf(operationType.getCode());
        // Clears 23 to 25 after the operation code.
        TypeMapper.clearFields(record, 23, 3);

        return record;
    }
}
