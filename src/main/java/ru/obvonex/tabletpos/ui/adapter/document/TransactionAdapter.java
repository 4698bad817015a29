/*
 * Renders each transaction from a cursor as one list row: its number, type title and timestamp,
 * plus five value columns. bindView reuses row views through a ViewHolder kept in the view tag and
 * fills the three header fields. It then hands off to fillRow, which switches on the transaction
 * type, casts to the matching transaction class and formats only the columns that type supplies.
 * Amounts, quantities and percents are multiplied by the sign of the owning document's type before
 * formatting. Position-linked discounts look up the referenced position through the engine to show
 * its code and barcode.
 */
package ru.obvonex.tabletpos.ui.adapter.document;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.common.DateUtils;
import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.transaction.DiscountDocumentPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.DiscountDocumentTransaction;
import ru.obvonex.tabletpos.engine.transaction.DiscountPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.DocumentCloseFprintTransaction;
import ru.obvonex.tabletpos.engine.transaction.DocumentCloseTransaction;
import ru.obvonex.tabletpos.engine.transaction.CashIncomeTransaction;
import ru.obvonex.tabletpos.engine.transaction.CashOutcomeTransaction;
import ru.obvonex.tabletpos.engine.transaction.CloseSessionTransaction;
import ru.obvonex.tabletpos.engine.transaction.FprintTransaction;
import ru.obvonex.tabletpos.engine.transaction.PaymentTransaction;
import ru.obvonex.tabletpos.engine.transaction.PositionTaxTransaction;
import ru.obvonex.tabletpos.engine.transaction.RegisterBillsTransaction;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction;
import ru.obvonex.tabletpos.engine.transaction.RegisterPositionTransaction2;
import ru.obvonex.tabletpos.engine.transaction.RevaluationTransaction;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.tabletpos.ui.adapter.TextDataAdapter;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Passes the row layout and the transaction cursor to TextDataAdapter, and keeps the engine for
 * position lookups.
 */
public class TransactionAdapter extends TextDataAdapter<Transaction> {
    /**
     * Read only by formatReference, to find the position that a discount transaction points at.
     */
    private EngineFacade engine;

    public TransactionAdapter(EngineFacade engine, Cursor2<Transaction> transactionCursor) {
        super(R.layout.item_transaction, transactionCursor);
        this.engine = engine;
    }

    @Override
    protected View bindView(int itemIndex, View convertView, ViewGroup parent, int itemResourceId) {
        ViewHolder holder;

        // A null convertView means there is no recycled row, so a new one is inflated. Its eight
        // TextViews are cached in a ViewHolder stored as the view tag, so later binds of that row
        // skip findViewById.
        if (convertView == null) {
            // Inflated with a null root, so the row is not attached to parent here.
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemResourceId, null);

            holder = new ViewHolder();

            holder.numberView = (TextView) convertView.findViewById(R.id.number);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.codeBarcodeView = (TextView) convertView.findViewById(R.id.code_barcode);
            holder.quantityView = (TextView) convertView.findViewById(R.id.quantity);
            holder.summView = (TextView) convertView.findViewById(R.id.summ);
            holder.discountView = (TextView) convertView.findViewById(R.id.discount);
            holder.resultSummView = (TextView) convertView.findViewById(R.id.result_summ);

            convertView.setTag(holder);

        } else {
            // Rows reaching this branch were tagged with a ViewHolder when this method inflated
            // them, which is what makes the cast hold.
            holder = (ViewHolder) convertView.getTag();
        }

        Transaction transaction = getItem(itemIndex);
        if (transaction != null) {
            // The id is formatted through the integer_value_format string resource, and the type
            // label comes from the string resource id the transaction reports.
            holder.numberView.setText(parent.getContext().getString(R.string.integer_value_format, transaction.getId()));
            holder.typeView.setText(parent.getContext().getResources().getString(transaction.getTitleResId()));
            // Shown day-first with 24-hour time down to the second.
            holder.dateView.setText(DateUtils.formatDate(transaction.getDate(), "dd/MM/yyyy HH:mm:ss"));

            fillRow(holder, transaction);
        }

        return convertView;
    }

    /**
     * Starts every column at a dash placeholder, with '-|-' for code and barcode, and overwrites
     * only the columns the transaction type provides. DOCUMENT_OPEN, DOCUMENT_CANCEL, OPEN_SESSION
     * and any type without a case here show all dashes. Each case casts to the class that carries
     * that type's data, so a runtime class that does not match getType would throw
     * ClassCastException.
     */
    private void fillRow(ViewHolder holder, Transaction transaction) {
        String codeBarcode = String.format("%1$s|%2$s", "-", "-");
        String quantity = "-";
        String summ = "-";
        String discount = "-";
        String resultSumm = "-";

        // Fetched once for every case, so getHandler must be non-null for every transaction.
        // DocType.signOf turns this document type into the factor applied to the amounts,
        // quantities and percents below.
        DocType documentType = transaction.getHandler().getDocumentType();

        switch (transaction.getType()) {
            case CASH_INCOME:
                CashIncomeTransaction cashIncomeTransaction = (CashIncomeTransaction) transaction;

                summ = MoneyFormatter.formatGroupedCents(cashIncomeTransaction.getAmount());
                resultSumm = MoneyFormatter.formatGroupedCents(cashIncomeTransaction.getAmount());

                break;
            case CASH_OUTCOME:
                CashOutcomeTransaction cashOutcomeTransaction = (CashOutcomeTransaction) transaction;

                summ = MoneyFormatter.formatGroupedCents(cashOutcomeTransaction.getAmount());
                resultSumm = MoneyFormatter.formatGroupedCents(cashOutcomeTransaction.getAmount());

                break;
            case CLOSE_SESSION:
                CloseSessionTransaction closeSessionTransaction = (CloseSessionTransaction) transaction;

                // Session close reuses the two money columns: cash goes in the sum column and
                // cashless in the result column.
                summ = MoneyFormatter.formatGroupedCents(closeSessionTransaction.getCash());
                resultSumm = MoneyFormatter.formatGroupedCents(closeSessionTransaction.getCashless());

                break;
            case DISCOUNT_DOCUMENT:
                DiscountDocumentTransaction discountDocumentTransaction = (DiscountDocumentTransaction) transaction;
                // Without a percent both columns stay as dashes. Otherwise the percent, with the
                // document sign applied, is shown through the money formatter.
                if (discountDocumentTransaction.getDiscountPercent() != null) {
                    summ = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(discountDocumentTransaction.getDiscountPercent(), DocType.signOf(documentType)));
                    resultSumm = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(discountDocumentTransaction.getDiscountPercent(), DocType.signOf(documentType)));
                }
                break;
            case DISCOUNT_DOCUMENT_POSITION:
                DiscountDocumentPositionTransaction discountDocumentPositionTransaction = (DiscountDocumentPositionTransaction) transaction;
                // Code and barcode come from the referenced position, not from this transaction.
                codeBarcode = formatReference(discountDocumentPositionTransaction.getReferenceId());
                summ = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(discountDocumentPositionTransaction.getFixedAmount(), DocType.signOf(documentType)));
                resultSumm = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(discountDocumentPositionTransaction.getFixedAmount(), DocType.signOf(documentType)));
                break;
            case DISCOUNT_POSITION:
                DiscountPositionTransaction discountPositionTransaction = (DiscountPositionTransaction) transaction;
                codeBarcode = formatReference(discountPositionTransaction.getReferenceId());
                if (discountPositionTransaction.getDiscountPercent() != null) {
                    summ = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(discountPositionTransaction.getDiscountPercent(), DocType.signOf(documentType)));
                    resultSumm = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(discountPositionTransaction.getDiscountPercent(), DocType.signOf(documentType)));
                }
                break;
            case DOCUMENT_CANCEL:
                break;
            case FPRINT_X_REPORT:
            case FPRINT_Z_REPORT:
            case FPRINT_OPEN_SESSION:
                FprintTransaction fprintTransaction = (FprintTransaction) transaction;
                // These fiscal report and session-open types have no base sum. The sum column
                // therefore shows a formatted zero, and only the result column carries the
                // transaction's amount.
                summ = MoneyFormatter.formatGroupedCents(BigDecimal.ZERO);
                resultSumm = MoneyFormatter.formatGroupedCents(fprintTransaction.getAmount());
                break;
            case DOCUMENT_CLOSE:
                DocumentCloseTransaction documentCloseTransaction = (DocumentCloseTransaction) transaction;

                // Only the card amount is shown, with the document sign applied.
                resultSumm = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(documentCloseTransaction.getCard(), DocType.signOf(documentType)));

                break;
            case DOCUMENT_CLOSE_FPRINT:
                DocumentCloseFprintTransaction documentCloseFprintTransaction = (DocumentCloseFprintTransaction) transaction;

                resultSumm = MoneyFormatter.formatGroupedCents(documentCloseFprintTransaction.getAmount());

                break;
            case DOCUMENT_OPEN:
                break;
            case INVENTORY:
                RegisterPositionTransaction registerPositionTransaction1 = (RegisterPositionTransaction) transaction;

                // Inventory rows put the name and the second comment in the code|barcode column,
                // and show the total as the quantity.
                codeBarcode = formatPair(registerPositionTransaction1.getName(), registerPositionTransaction1.getComment2());
                quantity = MoneyFormatter.formatAmount(registerPositionTransaction1.getTotal());

                break;
            case OPEN_SESSION:
                break;
            case PAYMENT:
                PaymentTransaction paymentTransaction = (PaymentTransaction) transaction;

                // Without an account the column keeps '-|-'. Otherwise it shows the numeric
                // account code and the title, e.g. code 50 and title Cash give '50|Cash'.
                if (paymentTransaction.getAccount() != null) {
                    codeBarcode = formatPair(Integer.toString(paymentTransaction.getAccount().getCode()), paymentTransaction.getAccount().getTitle());
                }
                resultSumm = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(paymentTransaction.getAmount(), DocType.signOf(documentType)));

                break;
            case REGISTER_BILLS:
                RegisterBillsTransaction registerBillsTransaction = (RegisterBillsTransaction) transaction;

                resultSumm = MoneyFormatter.formatGroupedCents(registerBillsTransaction.getOtherSum());

                break;
            case REGISTER_POSITION:
                RegisterPositionTransaction2 registerPositionTransaction2 = (RegisterPositionTransaction2) transaction;
                codeBarcode = formatPair(registerPositionTransaction2.getCode(), registerPositionTransaction2.getBarcode());
                // Quantity, gross sum and net total all take the same document sign, so one
                // position shows consistent signs across its columns.
                quantity = MoneyFormatter.formatAmount(QuantityMath.multiplyQuantity(registerPositionTransaction2.getQuantity(), DocType.signOf(documentType)));
                summ = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(registerPositionTransaction2.getSum(), DocType.signOf(documentType)));
                resultSumm = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(registerPositionTransaction2.getTotalAmount(), DocType.signOf(documentType)));
                // The discount is gross minus net before signing. For example, sum 100.00 and
                // total amount 90.00 give 10.00, and then the document sign is applied.
                discount = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(MoneyMath.subtract(registerPositionTransaction2.getSum(), registerPositionTransaction2.getTotalAmount()), DocType.signOf(documentType)));

                break;
            case POSITION_TAX:
                PositionTaxTransaction positionTaxTransaction = (PositionTaxTransaction) transaction;
                codeBarcode = formatPair(positionTaxTransaction.getName(), positionTaxTransaction.getNote());
                summ = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(positionTaxTransaction.getBaseSum(), DocType.signOf(documentType)));
                // The base sum fills the sum column and the discount sum fills the result column,
                // both signed by document type.
                resultSumm = MoneyFormatter.formatGroupedCents(MoneyMath.multiplyRounded(positionTaxTransaction.getDiscountSum(), DocType.signOf(documentType)));

                break;
            case REVALUATION:
                RevaluationTransaction revaluationTransaction = (RevaluationTransaction)transaction;

                // Shows the currency with a dash for the second part, and a fixed quantity of one.
                codeBarcode = formatPair(revaluationTransaction.getCurrency(), null);
                quantity = MoneyFormatter.formatAmount(BigDecimal.ONE);

                break;
        }

        // All five columns are written on every call, so a reused row does not keep column values
        // from the transaction it showed before.
        holder.codeBarcodeView.setText(codeBarcode);
        holder.quantityView.setText(quantity);
        holder.summView.setText(summ);
        holder.discountView.setText(discount);
        holder.resultSummView.setText(resultSumm);
    }

    /**
     * Joins two parts as 'a|b' and uses '-' for a null or empty part. For example, ("123", null)
     * gives '123|-' and (null, "") gives '-|-'.
     */
    private String formatPair(String name, String note) {
        String format = "%1$s|%2$s";
        String aName = "-";
        String aNote = "-";

        if (name != null && !name.isEmpty()) {
            aName = name;
        }
        if (note != null && !note.isEmpty()) {
            aNote = note;
        }

        return String.format(format, aName, aNote);
    }

    // Shows the name and unit of the position the transaction refers to
    private String formatReference(Long referenceId) {
        // The lookup result is cast to RegisterPositionTransaction2 and shown as its code and
        // barcode. A null result falls back to '-|-'.
        RegisterPositionTransaction2 position = (RegisterPositionTransaction2) engine.findPosition(referenceId);
        if (position != null) {
            return formatPair(position.getCode(), position.getBarcode());
        }

        return String.format("%1$s|%2$s", "-", "-");
    }

    /**
     * Caches a row's views so that rebinding a recycled row needs no view lookups.
     */
    private static class ViewHolder {
        TextView numberView;
        TextView typeView;
        TextView dateView;

        TextView codeBarcodeView;
        TextView quantityView;
        TextView summView;
        TextView discountView;
        TextView resultSummView;
    }
}
