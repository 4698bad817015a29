/*
 * Translates a document type into the receipt and operation kinds used in exchange records, and
 * blanks runs of record fields. Both mappings are plain switches. A document type missing from a
 * switch yields null, and a null document type throws NullPointerException when switched on.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import ru.obvonex.tabletpos.engine.document.DocType;

public abstract class TypeMapper {
    /**
     * ACCEPT maps to INCOME, and RETURN and WRITE_OFF share OUTCOME, so this mapping cannot tell
     * those two apart. toOperationType gives each listed document type its own constant, including
     * those two.
     */
    public static ReceiptType toReceiptType(DocType docType) {
        switch (docType) {
            case CASH_INCOME:
                return ReceiptType.CASH_INCOME;
            case CASH_OUTCOME:
                return ReceiptType.CASH_OUTCOME;
            case CLOSE_SESSION:
                return ReceiptType.CLOSE_SESSION;
            case FPRINT:
                return ReceiptType.FPRINT_OPERATION;
            case OPEN_SESSION:
                return ReceiptType.OPEN_SESSION;
            case PAYBACK:
                return ReceiptType.PAYBACK;
            case SELL:
                return ReceiptType.SELL;
            case ACCEPT:
                return ReceiptType.INCOME;
            case RETURN:
            case WRITE_OFF:
                return ReceiptType.OUTCOME;
            case INVENTORY:
                return ReceiptType.INVENTORY;
            case REVALUATION:
                return ReceiptType.REVALUATION;
            case OPEN_TARE:
                return ReceiptType.OPEN_TARE;
        }
        return null;
    }

    public static OperationType toOperationType(DocType docType) {
        switch (docType) {
            case CASH_INCOME:
                return OperationType.CASH_INCOME;
            case CASH_OUTCOME:
                return OperationType.CASH_OUTCOME;
            case CLOSE_SESSION:
                return OperationType.CLOSE_SESSION;
            case FPRINT:
                return OperationType.FPRINT_OPERATION;
            case OPEN_SESSION:
                return OperationType.OPEN_SESSION;
            case PAYBACK:
                return OperationType.PAYBACK;
            case SELL:
                return OperationType.SELL;
            case ACCEPT:
                return OperationType.ACCEPT;
            case RETURN:
                return OperationType.RETURN;
            case WRITE_OFF:
                return OperationType.WRITE_OFF;
            case INVENTORY:
                return OperationType.INVENTORY;
            case REVALUATION:
                return OperationType.REVALUATION;
            case OPEN_TARE:
                return OperationType.OPEN_TARE;
        }
        return null;
    }

    /**
     * Заносит пустые поля (для операция, которые не содержат сведений об аналогичных полях в выгружаемом файле)
     *
     * @param fields         поля записи
     * @param intoIndeces    индекс первого пропускаемого поля
     * @param count          количество пропускаемых полей
     */
    public static void clearFields(String[] fields, int intoIndeces, int count) {
        // Writes "" from index intoIndeces through intoIndeces + count - 1, so clearFields(fields,
        // 7, 3) blanks 7, 8 and 9. A count of zero or less writes nothing, and a range past the
        // end of the array throws ArrayIndexOutOfBoundsException after blanking the fields that
        // fit.
        for (int i = intoIndeces; i < intoIndeces + count; i++) {
            fields[i] = "";
        }
    }
}
