/*
 * Choices for the range of documents to export, each with a display label loaded from resources by
 * loadTexts. Before that call, getText and toString return null. ExchangeController handles
 * LAST_SESSION, CURRENT_SESSION and DATE_INTERVAL. ALL has no branch there, so the request stays
 * unconstrained.
 */
package ru.obvonex.tabletpos.engine.exchange;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

public enum ExportRange {
    LAST_SESSION,
    CURRENT_SESSION,
    DATE_INTERVAL,
    ALL
    ;

    private String text;

    public static void loadTexts(Resources resources) {
        LAST_SESSION.setText(resources.getString(R.string.export_range_e_last_session_text));
        CURRENT_SESSION.setText(resources.getString(R.string.export_range_e_current_session_text));
        DATE_INTERVAL.setText(resources.getString(R.string.export_range_e_date_interval_text));
        ALL.setText(resources.getString(R.string.export_range_e_all_text));
    }

    @Override
    public String toString() {
        return getText();
    }

    public String getText() {
        return text;
    }

    private void setText(String text) {
        this.text = text;
    }
}
