/*
 * Builds a 27-slot position record with a quantity of one from a revaluation transaction, copying
 * its delta into every amount slot. The record goes out under the REGISTER_POSITION type, the same
 * type used for ordinary position lines. format checks the class, runs fillRecord, requires a
 * currency, and maps the document type to receipt and operation codes. It throws ExchangeException
 * with the transaction id whenever one of these fails.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.RevaluationTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

/**
 * Фискальная строка с количеством 1. Сумма из объекта подставляется
 * во все суммовые поля.
 *
 */
public class RegisterBasicPositionRequest extends BaseRecordFormatter {

    /**
     * Конструктор.
     *
     * @param settings настройки обмена
     */
    public RegisterBasicPositionRequest(ExchangeSettings settings) {
        super(TransactionType.REGISTER_POSITION, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {
        if (!(transaction instanceof RevaluationTransaction)) {
            throw new ExchangeException(this, transaction.getId());
        }

        RevaluationTransaction tx = (RevaluationTransaction) transaction;
        DocumentHeader header = transaction.getHandler();

        String[] record = new String[27];

        if (!fillRecord(record, tx)) {
            throw new ExchangeException(this, transaction.getId());
        }

        // The currency fills slot 7, so a missing one stops formatting instead of leaving that
        // slot null.
        if (tx.getCurrency() == null) {
            throw new ExchangeException(this, transaction.getId());
        }

        // The delta is formatted once and reused without a sign in slots 9, 11, 14, 15 and 19. For
        // example, a delta of 12.50 appears in all five, while slot 10 holds a quantity of 1.
        String amount = formatAmount(tx.getDelta());

        record[7] = tx.getCurrency();

        TypeMapper.clearFields(record, 8, 1);

        record[9] = amount;
        record[10] = formatVolume(BigDecimal.ONE);
        record[11] = amount;

        ReceiptType receiptType = TypeMapper.toReceiptType(header.getDocumentType());
        if (receiptType == null) {
            throw new ExchangeException(this, transaction.getId());
        }
        record[12] = String.valueOf(receiptType.getCode());

        record[13] = header.getSessionNumber().toString();

        record[14] = amount;
        record[15] = amount;

        record[16] = "0";

        TypeMapper.clearFields(record, 17, 2);
        record[19] = amount;
        // Slots 16 and 20 both hold a literal zero.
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
