/*
 * Turns a position-registration transaction into a 27-field export record. After the type check
 * and fillRecord, it requires a name at 7 and writes the total at 10. Slots 14 to 21 alternate
 * between cleared slots, zeros and the second comment at 18. The receipt and operation codes come
 * from the document type. A wrong class, a failed fillRecord, a missing name or an unmapped
 * document type raises ExchangeException with the transaction id.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.export.ExchangeException;
import ru.obvonex.tabletpos.engine.document.DocumentHeader;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

public class RegisterPositionCommand extends BaseRecordFormatter {
    public RegisterPositionCommand(ExchangeSettings settings) {
        super(TransactionType.REGISTER_POSITION, settings);
    }

    @Override
    public String[] format(Transaction transaction) throws ExchangeException {

        if (!(transaction instanceof RegisterPositionTransaction)) throw new ExchangeException(this, transaction.getId());
        RegisterPositionTransaction registerPositionTransaction = (RegisterPositionTransaction)transaction;
        DocumentHeader handler = transaction.getHandler();

        String[] record = new String[27];
        if (!fillRecord(record, registerPositionTransaction)) throw new ExchangeException(this, transaction.getId());

        // A null name is refused with ExchangeException. This check runs after fillRecord has
        // already written the leading fields into the local array.
        if (registerPositionTransaction.getName() == null) throw new ExchangeException(this, transaction.getId());
        record[7] = registerPositionTransaction.getName();
        TypeMapper.clearFields(record, 8, 1);

        // Slot 9 is "0" here, while the discount records put "1" there.
        record[9] = "0";
        // The total is written with formatVolume rather than formatAmount, and 11 is then cleared.
        record[10] = formatVolume(registerPositionTransaction.getTotal());
        TypeMapper.clearFields(record, 11, 1);

        ReceiptType receiptType = TypeMapper.toReceiptType(handler.getDocumentType());
        if (receiptType == null) throw new ExchangeException(this, transaction.getId());
        record[12] = String.valueOf(receiptType.getCode());

        // A null session number throws NullPointerException rather than ExchangeException.
        record[13] = handler.getSessionNumber().toString();
        // Slots 15, 16 and 20 are "0", 18 holds the comment, and 14, 17, 19 and 21 are cleared.
        TypeMapper.clearFields(record, 14, 1);
        record[15] = "0";
        record[16] = "0";
        TypeMapper.clearFields(record, 17, 1);
        // A null second comment is written as an empty string, so slot 18 is never null.
        record[18] = (registerPositionTransaction.getComment2() != null) ? registerPositionTransaction.getComment2() : "";
        TypeMapper.clearFields(record, 19, 1);
        record[20] = "0";
        TypeMapper.clearFields(record, 21, 1);

        OperationType operationType = TypeMapper.toOperationType(handler.getDocumentType());
        if (operationType == null) throw new ExchangeException(this, transaction.getId());
        record[22] = String.valueOf(operationType.getCode());
        TypeMapper.clearFields(record, 23, 3);

        return record;
    }
}
