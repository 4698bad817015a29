/*
 * Enumerates the document kinds and gives each one a display text and a decline text taken from
 * Android string resources. loadTexts fills both texts on every constant at once, and until it
 * runs, toString and getDeclineText return null. Enum constants are single shared instances, so
 * the loaded texts are visible process-wide, and a later call with other Resources replaces them
 * for every caller. signOf maps a kind to the multiplier used for signed totals.
 */
package ru.obvonex.tabletpos.engine.document;

import android.content.res.Resources;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;

public enum DocType {
    CASH_INCOME,
    CASH_OUTCOME,
    SELL,
    PAYBACK,
    ACCEPT,
    RETURN,
    WRITE_OFF,
    FPRINT,
    INVENTORY,
    OPEN_SESSION,
    CLOSE_SESSION,
    REVALUATION,
    OPEN_TARE;

    /**
     * Written only by setTexts, and only loadTexts calls setTexts, so this field stays null until
     * loadTexts has run.
     */
    private String text;
    private String declineText;

    /**
     * Each constant gets exactly one text pair here, so a constant added to the enum without its
     * own line keeps null texts.
     */
    public static void loadTexts(Resources resources) {
        CASH_INCOME.setTexts(resources.getString(R.string.doc_type_e_cash_in_text), resources.getString(R.string.doc_type_e_cash_in_decline_text));
        CASH_OUTCOME.setTexts(resources.getString(R.string.doc_type_e_cash_out_text), resources.getString(R.string.doc_type_e_cash_out_decline_text));
        SELL.setTexts(resources.getString(R.string.doc_type_e_sell_text), resources.getString(R.string.doc_type_e_sell_decline_text));
        PAYBACK.setTexts(resources.getString(R.string.doc_type_e_payback_text), resources.getString(R.string.doc_type_e_payback_decline_text));
        ACCEPT.setTexts(resources.getString(R.string.doc_type_e_accept_text), resources.getString(R.string.doc_type_e_accept_decline_text));
        RETURN.setTexts(resources.getString(R.string.doc_type_e_return_text), resources.getString(R.string.doc_type_e_return_decline_text));
        WRITE_OFF.setTexts(resources.getString(R.string.doc_type_e_writeoff_text), resources.getString(R.string.doc_type_e_writeoff_decline_text));
        FPRINT.setTexts(resources.getString(R.string.doc_type_e_fprint_text), resources.getString(R.string.doc_type_e_fprint_decline_text));
        INVENTORY.setTexts(resources.getString(R.string.doc_type_e_inventory_text), resources.getString(R.string.doc_type_e_inventory_decline_text));
        OPEN_SESSION.setTexts(resources.getString(R.string.doc_type_e_open_session_text), resources.getString(R.string.doc_type_e_open_session_decline_text));
        CLOSE_SESSION.setTexts(resources.getString(R.string.doc_type_e_close_session_text), resources.getString(R.string.doc_type_e_close_session_decline_text));
        REVALUATION.setTexts(resources.getString(R.string.doc_type_e_revaluation_text), resources.getString(R.string.doc_type_e_revaluation_decline_text));
        OPEN_TARE.setTexts(resources.getString(R.string.doc_type_e_open_tare_text), resources.getString(R.string.doc_type_e_open_tare_decline_text));
    }

    /**
     * Returns the localized text instead of the constant name, so string concatenation shows null
     * before loadTexts has run; use name() where a stable identifier is needed.
     */
    @Override
    public String toString() {
        return text;
    }

    public String getDeclineText() {
        return declineText;
    }

    private void setTexts(String text, String declineText) {
        this.text = text;
        this.declineText = declineText;
    }

    // Payback documents count with a negative sign, all others with a positive one
    public static BigDecimal signOf(DocType docType) {
        // A null docType is not PAYBACK, so it yields ONE. Example: an amount of 250 on a PAYBACK
        // document, multiplied by signOf, gives -250.
        return docType == PAYBACK ? BigDecimal.ONE.negate() : BigDecimal.ONE;
    }
}
