/*
 * Record types, each with a numeric code and a display title. Formatters write the code into their
 * records and use the title as their text form. Codes are fixed at construction, while titles come
 * from Android string resources and stay null until loadTitles runs, so toString returns null
 * before then.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

public enum TransactionType {
    DOCUMENT_OPEN                   (42),
    DOCUMENT_CLOSE                  (55),
    DOCUMENT_CLOSE_FPRINT           (45),
    PAYMENT                         (40),
    PAYMENT_WITHOUT_ENTER_SUMM      (41),
    DISCOUNT_DOCUMENT               (35),
    DISCOUNT_DOCUMENT_POSITION      (85),
    /**
     * The leading zero makes 05 and 01 octal literals in Java; single digits mean the same in
     * octal, so the codes are 5 and 1.
     */
    DISCOUNT_POSITION               (05),
    REGISTER_POSITION               (11),
    REGISTER_TAX_POSITION           (14),
    REGISTER_BILLS                  (21),
    CASH_INCOME                     (50),
    CASH_OUTCOME                    (51),
    OPEN_SESSION                    (62),
    CLOSE_SESSION                   (61),
    FPRINT_OPEN_SESSION             (64),
    FPRINT_X_REPORT                 (60),
    FPRINT_Z_REPORT                 (63),
    REGISTER_POSITION_FREE          (01);

    /**
     * Set only through loadTitles, and shared by every user of the constant, since each enum
     * constant exists once.
     */
    private String title;
    /**
     * The numeric code; it does not follow declaration order, so ordinal() cannot stand in for it.
     */
    private int code;

    private TransactionType (int code)
    {
        this.code = code;
    }

    /**
     * Sets a title on every constant from the given resources; calling it again with other
     * resources overwrites them all.
     */
    public static void loadTitles(Resources resources) {
        DOCUMENT_OPEN.setTitle(resources.getString(R.string.atol1_transaction_type_enum_document_open_text));
        DOCUMENT_CLOSE.setTitle(resources.getString(R.string.atol1_transaction_type_enum_document_close_text));
        DOCUMENT_CLOSE_FPRINT.setTitle(resources.getString(R.string.atol1_transaction_type_enum_document_close_fprint_text));
        PAYMENT.setTitle(resources.getString(R.string.atol1_transaction_type_enum_payment_text));
        PAYMENT_WITHOUT_ENTER_SUMM.setTitle(resources.getString(R.string.atol1_transaction_type_enum_payment_without_enter_summ_text));
        DISCOUNT_DOCUMENT.setTitle(resources.getString(R.string.atol1_transaction_type_enum_discount_document_text));
        DISCOUNT_DOCUMENT_POSITION.setTitle(resources.getString(R.string.atol1_transaction_type_enum_discount_document_position_text));
        DISCOUNT_POSITION.setTitle(resources.getString(R.string.atol1_transaction_type_enum_discount_position_text));
        REGISTER_POSITION.setTitle(resources.getString(R.string.atol1_transaction_type_enum_register_position_text));
        REGISTER_POSITION_FREE.setTitle(resources.getString(R.string.atol1_transaction_type_enum_register_position_free_text));
        REGISTER_TAX_POSITION.setTitle(resources.getString(R.string.atol1_transaction_type_enum_register_tax_position_text));
        REGISTER_BILLS.setTitle(resources.getString(R.string.atol1_transaction_type_enum_register_bills_text));
        CASH_INCOME.setTitle(resources.getString(R.string.atol1_transaction_type_enum_cash_income_text));
        CASH_OUTCOME.setTitle(resources.getString(R.string.atol1_transaction_type_enum_cash_outcome_text));
        OPEN_SESSION.setTitle(resources.getString(R.string.atol1_transaction_type_enum_open_session_text));
        CLOSE_SESSION.setTitle(resources.getString(R.string.atol1_transaction_type_enum_close_session_text));
        FPRINT_OPEN_SESSION.setTitle(resources.getString(R.string.atol1_transaction_type_enum_fprint_open_session_text));
        FPRINT_X_REPORT.setTitle(resources.getString(R.string.atol1_transaction_type_enum_fprint_x_report_text));
        FPRINT_Z_REPORT.setTitle(resources.getString(R.string.atol1_transaction_type_enum_fprint_z_report_text));
    }

    /**
     * Returns the loaded title rather than the constant's name, so code that needs the name must
     * call name().
     */
    @Override
    public String toString() {
        return title;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * BaseRecordFormatter.fillRecord writes this code to index 3 of each record.
     */
    public int getCode()
    {
        return code;
    }
}
