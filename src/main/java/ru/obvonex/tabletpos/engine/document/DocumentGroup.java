/*
 * Groups document types for display. Each constant lists its DocTypes and holds a text that
 * loadTexts fills from Resources. CASH_DOCUMENTS gathers seven types: cash income and outcome,
 * sale, payback, fiscal print, and session open and close. Every other group holds exactly one
 * type. toString returns the text, which is null before loadTexts.
 */
package ru.obvonex.tabletpos.engine.document;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

import org.apache.commons.lang3.ArrayUtils;

public enum DocumentGroup {

    CASH_DOCUMENTS(DocType.CASH_INCOME, DocType.CASH_OUTCOME, DocType.SELL, DocType.PAYBACK, DocType.FPRINT, DocType.OPEN_SESSION, DocType.CLOSE_SESSION), OPEN_TARE(DocType.OPEN_TARE), ACCEPT(DocType.ACCEPT), RETURN(DocType.RETURN), WRITE_OFF(DocType.WRITE_OFF), INVENTORY(DocType.INVENTORY), REVALUATION(DocType.REVALUATION);

    private final int limit = 13;

    private DocType[] types;
    private String text;

    /**
     * Varargs, so each constant lists its types inline. The resulting array is stored as received
     * and exposed only through the copying getter.
     */
    private DocumentGroup(DocType... types) {
        this.types = types;
    }

    private void setText(String text) {
        this.text = text;
    }

    public static void loadTexts(Resources resources) {
        CASH_DOCUMENTS.setText(resources.getString(R.string.doc_group_e_cash_documents));
        OPEN_TARE.setText(resources.getString(R.string.doc_group_e_open_tare_text));
        ACCEPT.setText(resources.getString(R.string.doc_group_e_accept_text));
        RETURN.setText(resources.getString(R.string.doc_group_e_return_text));
        WRITE_OFF.setText(resources.getString(R.string.doc_group_e_writeoff_text));
        INVENTORY.setText(resources.getString(R.string.doc_group_e_inventory_text));
        REVALUATION.setText(resources.getString(R.string.doc_group_e_revaluation_text));
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Returns the result of ArrayUtils.clone on the types array rather than the field itself.
     */
    public DocType[] getTypes() {
        return ArrayUtils.clone(this.types);
    }
}
