/*
 * Formats a tax-position transaction as a 27-slot fiscal record with its name, code, description
 * and several sums. The name, code and description are all required, and each is checked just
 * before it is written. A null one throws ExchangeException, as do a wrong class, a failed
 * fillRecord and an unmapped document type. The base, change and discount sums take the document
 * type's sign, while the paid sum is written without one.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.PositionTaxTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

/**
 * Регистрация налоговой позиции. В объекте - название, код и т.д.
 *
 */
public class RegisterTaxPositionRequest extends BaseRecordFormatter {

    /**
     * Конструктор.
     *
     * @param settings настройки обмена
     */
    public RegisterTaxPositionRequest(ExchangeSettings settings) {
        super(TransactionType.REGISTER_TAX_POSITION, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {
        if (!(transaction instanceof PositionTaxTransaction)) {
            throw new ExchangeException(this, transaction.getId());
        }

        PositionTaxTransaction tx = (PositionTaxTransaction) transaction;
        DocumentHeader header = transaction.getHandler();

        String[] record = new String[27];

        if (!fillRecord(record, tx)) {
            throw new ExchangeException(this, transaction.getId());
        }

        // These checks come after fillRecord, so a missing name, code or description still throws
        // away the common slots it filled.
        if (tx.getName() == null) {
            throw new ExchangeException(this, transaction.getId());
        }

        record[7] = tx.getName();

        TypeMapper.clearFields(record, 8, 1);

        if (tx.getCode() == null) {
            throw new ExchangeException(this, transaction.getId());
        }

        record[9] = tx.getCode();

        if (tx.getDescription() == null) {
            throw new ExchangeException(this, transaction.getId());
        }

        record[10] = tx.getDescription();

        // Worked case with a sign of -1: a base of 1000.00 becomes -1000.00 in slot 11, a change
        // of 50.00 becomes -50.00 in slot 15, and a discount of 20.00 becomes -20.00 in slot 19. A
        // paid sum of 950.00 stays positive in slot 14.
        DocType docType = header.getDocumentType();

        record[11] = formatAmount(MoneyMath.multiplyRounded(
                tx.getBaseSum(), DocType.signOf(docType)));

        ReceiptType receiptType = TypeMapper.toReceiptType(header.getDocumentType());
        if (receiptType == null) {
            throw new ExchangeException(this, transaction.getId());
        }
        record[12] = String.valueOf(receiptType.getCode());

        record[13] = header.getSessionNumber().toString();

        record[14] = formatAmount(tx.getPaidSum());
        record[15] = formatAmount(MoneyMath.multiplyRounded(
                tx.getChangeSum(), DocType.signOf(docType)));

        record[16] = "0";

        TypeMapper.clearFields(record, 17, 1);
        // A null note is sent as an empty string. Slots 20 and 21 are cleared, not set to zero as
        // in position records.
        record[18] = tx.getNote() != null ? tx.getNote() : "";
        record[19] = formatAmount(MoneyMath.multiplyRounded(
                tx.getDiscountSum(), DocType.signOf(docType)));

        TypeMapper.clearFields(record, 20, 2);

        OperationType operationType = TypeMapper.toOperationType(header.getDocumentType());
        if (operationType == null) {
            throw new ExchangeException(this, transaction.getId());
        }
        record[22] = String.valueOf(operationType.getCode());

        TypeMapper.clearFields(record, 23, 3);

        return record;
    }
}
