/*
 * Formats a sale-line transaction as a 27-slot fiscal record. The record holds the item code,
 * price, quantity, sums, barcode, and the receipt and operation codes mapped from the document
 * type. Quantities and sums are multiplied by the document type's sign, while the unit price and
 * result price are written as given. A line without a code gets the REGISTER_POSITION_FREE type
 * code in slot 3. A wrong class, a failed fillRecord or an unmapped document type throws
 * ExchangeException with the transaction id.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction2;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

/**
 * Фискальная строка - продажа позиции. В объекте - название позиции, цена и т.д.
 *
 */
public class RegisterPositionRequest extends BaseRecordFormatter {

    /**
     * Конструктор.
     *
     * @param settings настройки обмена
     */
    public RegisterPositionRequest(ExchangeSettings settings) {
        super(TransactionType.REGISTER_POSITION, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {
        if (!(transaction instanceof RegisterPositionTransaction2)) {
            throw new ExchangeException(this, transaction.getId());
        }

        RegisterPositionTransaction2 tx = (RegisterPositionTransaction2) transaction;
        DocumentHeader header = transaction.getHandler();

        String[] record = new String[27];

        if (!fillRecord(record, tx)) {
            throw new ExchangeException(this, transaction.getId());
        }

        // позиция без названия передаётся с типом REGISTER_POSITION_FREE
        if (tx.getCode() == null) {
            // This runs after fillRecord, so it replaces anything fillRecord placed in slot 3.
            record[3] = String.valueOf(TransactionType.REGISTER_POSITION_FREE.getCode());
        }

        // When there is no code, this sets the slot to null.
        record[7] = tx.getCode();

        TypeMapper.clearFields(record, 8, 1);
        record[9] = formatAmount(tx.getPrice());

        // Worked case: quantity 2, sum 300.00 and a sign of -1 give -2 in slot 10 and -300.00 in
        // slots 11 and 19. Slot 9 keeps the unit price, say 150.00, positive.
        DocType docType = header.getDocumentType();
        record[10] = formatVolume(QuantityMath.multiplyQuantity(
                tx.getQuantity(), DocType.signOf(docType)));
        record[11] = formatAmount(MoneyMath.multiplyRounded(
                tx.getSum(), DocType.signOf(docType)));

        ReceiptType receiptType = TypeMapper.toReceiptType(header.getDocumentType());
        if (receiptType == null) {
            throw new ExchangeException(this, transaction.getId());
        }
        record[12] = String.valueOf(receiptType.getCode());

        record[13] = header.getSessionNumber().toString();

        record[14] = formatAmount(tx.getResultPrice());
        record[15] = formatAmount(MoneyMath.multiplyRounded(
                tx.getTotalAmount(), DocType.signOf(docType)));

        record[16] = "0";

        TypeMapper.clearFields(record, 17, 1);
        // A missing barcode becomes an empty string, not null.
        record[18] = tx.getBarcode() != null ? tx.getBarcode() : "";
        record[19] = formatAmount(MoneyMath.multiplyRounded(
                tx.getSum(), DocType.signOf(docType)));

        record[20] = "0";
        TypeMapper.clearFields(record, 21, 1);

        OperationType operationType = TypeMapper.toOperationType(header.getDocumentType());
        if (operationType == null) {
            throw new ExchangeException(this, transaction.getId());
        }
        record[22] = String.valueOf(operationType.getCode());

        TypeMapper.clearFields(record, 23, 3);

        return record;
    }
}
