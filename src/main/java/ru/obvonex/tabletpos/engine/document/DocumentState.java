/*
 * Two document states, NEW and CLOSED. Their labels come from Resources via loadLabels, and
 * toString returns a null label until that runs.
 */
package ru.obvonex.tabletpos.engine.document;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

public enum DocumentState  {

    NEW, CLOSED;

    private String label;

    public static void loadLabels(Resources resources) {
        NEW.setLabel(resources.getString(R.string.doc_state_e_new_text));
        CLOSED.setLabel(resources.getString(R.string.doc_state_e_closed_text));
    }

    @Override
    public String toString() {
        return label;
    }

    private void setLabel(String label) {
        this.label = label;
    }
}
