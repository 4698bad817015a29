/*
 * Base for fiscal record formatters: it holds the TransactionType whose code and title a record
 * carries, along with the shared ExchangeSettings. fillRecord writes the common leading fields,
 * indexes 0 to 6 and 26, into an array the caller sizes, and leaves the other indexes for the
 * caller. formatAmount, formatVolume and describeMark turn values into field text using the same
 * settings. toString gives the type's title, which ExchangeException keeps as its description.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import java.math.BigDecimal;
import java.util.Date;

import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.format.FieldFormatter;
import ru.obvonex.tabletpos.engine.exchange.export.RecordFormatter;
import ru.obvonex.tabletpos.engine.transaction.Numbered;
import ru.obvonex.tabletpos.engine.transaction.Transaction;

public abstract class BaseRecordFormatter implements RecordFormatter {
    private TransactionType transactionType;
    protected ExchangeSettings settings;

    public BaseRecordFormatter(TransactionType transactionType, ExchangeSettings settings) {
        this.transactionType = transactionType;
        this.settings = settings;
    }

    /**
     * Returns the title set by TransactionType.loadTitles, so it is null if the titles were never
     * loaded.
     */
    @Override
    public String toString() {
        return transactionType.toString();
    }

    /**
     * Returns false when fields or transaction is null, when the transaction has no handler or
     * when its comment is null; in the last two cases the array is already partly written. The
     * array needs at least 27 elements because index 26 is written.
     */
    protected boolean fillRecord(String[] fields, Transaction transaction) {
        if (fields == null || transaction == null) return false;

        fields[0] = transaction.getId().toString();

        Date transactionDate;
        // In multi-system mode the date's millisecond value drops by getTimestamp(). With a
        // getTimestamp() of 3600000 the written date and time are one hour earlier, and the time
        // gets a fixed " +00:00" suffix.
        if (settings.multiSystem) {
            // дата сдвигается на смещение операции, время выводится с поясом +00:00
            transactionDate = new Date(transaction.getDate().getTime() - transaction.getTimestamp());
            fields[1] = FieldFormatter.formatDate(transactionDate, settings.dateFormat);
            fields[2] = FieldFormatter.formatTime(transactionDate) + " +00:00";
        }
        else {
            transactionDate = transaction.getDate();
            fields[1] = FieldFormatter.formatDate(transactionDate, settings.dateFormat);
            fields[2] = FieldFormatter.formatTime(transactionDate);
        }
        // код операции
        fields[3] = String.valueOf(transactionType.getCode());
        fields[4] = String.valueOf(settings.number);

        if (transaction.getHandler() == null) return false;

        fields[5] = transaction.getHandler().getNumber().toString();
        if (transaction.getComment() != null)
            fields[6] = transaction.getComment();
        else
            return false;
        fields[26] = String.valueOf(settings.unitNumber);

        return true;
    }

    protected String formatAmount(BigDecimal value)
    {
        return FieldFormatter.formatMoney(value, settings.decimalSeparator);
    }

    public String formatVolume(BigDecimal value)
    {
        return FieldFormatter.formatQuantity(value, settings.decimalSeparator);
    }

    /**
     * Prefers the number, then a non-empty label, and otherwise returns ""; a label is never used
     * while a number is present.
     */
    public String describeMark(Numbered numbered)
    {
        return numbered.getNumber() != null ? numbered.getNumber().toString() :
                (numbered.getLabel() != null && !numbered.getLabel().isEmpty()) ? numbered.getLabel() :
                        "";
    }
}
