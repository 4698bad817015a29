/*
 * Turns a non-focusable EditText into a period picker: a tap opens DateRangeDialog seeded with the
 * current DateIntervalFilter, and the chosen period is written back into that same filter object.
 * After each change the text is regenerated, showing both formatted dates for a custom interval
 * and the period's string form for a preset. The optional listener is called only after both the
 * filter and the text are updated.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.view.View;
import android.widget.EditText;

import java.util.Date;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.engine.filter.DateIntervalFilter;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;

/**
 * Period field of the report and journal filters: shows the range in its EditText and opens a
 * DateRangeDialog on a tap.
 */
public class DateRangeField {
    public interface OnRangeChangedListener {
        void onRangeChanged();
    }

    private final EditText editText;
    private final OnRangeChangedListener listener;
    /**
     * Never null: setRange replaces null with a fresh default filter, so updateText can always
     * read it.
     */
    private DateIntervalFilter range = new DateIntervalFilter();

    public DateRangeField(EditText editText) {
        this(editText, null);
    }

    public DateRangeField(EditText editText, OnRangeChangedListener listener) {
        this.editText = editText;
        this.listener = listener;
        // Not focusable, so a tap opens the dialog instead of the keyboard.
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        updateText();
    }

    private void showDialog() {
        new DateRangeDialog(editText.getContext(), new DateRangeDialog.DatePeriodListener() {
            @Override
            public void onPeriodChosen(Date startDate, Date endDate, DateRangeDialog.DatePeriod period) {
                // A null period means nothing was chosen: the filter and text stay as they are and
                // the listener is not called.
                if (period == null) {
                    return;
                }
                // Only a custom period takes the dialog's start and end dates; for a preset only
                // the interval type is set and the passed dates go unused.
                if (period.isCustom()) {
                    range.setCustomInterval(startDate, endDate);
                } else {
                    range.setIntervalType(period);
                }
                updateText();
                if (listener != null) {
                    listener.onRangeChanged();
                }
            }
        }).show(range.getDateFrom(), range.getDateTo(), range.getIntervalType());
    }

    private void updateText() {
        editText.setText(range.getIntervalType().isCustom()
                ? DateUtils.formatDateDefault(range.getDateFrom()) + " - " + DateUtils.formatDateDefault(range.getDateTo())
                : String.valueOf(range.getIntervalType()));
    }

    public DateIntervalFilter getRange() {
        // The stored filter itself is returned, so changes made through it show in the text only
        // after setRange or a dialog choice.
        return range;
    }

    public void setRange(DateIntervalFilter range) {
        this.range = range == null ? new DateIntervalFilter() : range;
        updateText();
    }

    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }
}
