/*
 * Lets the user pick an export period and, for the date-interval period, a start and final date in
 * a full-screen dialog, then hands the choice to a callback. The constructor copies the offered
 * periods and loads the texts. show builds the views, fills the period field and date pickers and
 * wires the handlers, so it must run before any handler can fire. Focusing the period field opens
 * an ItemPickerDialog over the offered periods; its choice updates the field and enables the
 * pickers only for DATE_INTERVAL. OK checks the order of the dates, stretches the final date to
 * the end of its day and reports once to the listener.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.exchange.ExportRange;
import ru.obvonex.tabletpos.ui.widget.DatePickerText;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

import org.apache.commons.lang3.ArrayUtils;

public class ExportRangeDialog {

    public interface OnRangeChosenListener {
        public void onRangeChosen(Date from, Date to, ExportRange period);
    }

    private final Context context;
    private Dialog dialog;
    private View view;
    private MultiboxEditText rangeEdit;
    private DatePickerText dateFromPicker;
    private DatePickerText dateToPicker;
    private Button okButton;
    private Button cancelButton;
    private View.OnFocusChangeListener focusListener;
    /**
     * Current period; set in show, replaced by the picker callback and passed to the listener on
     * OK.
     */
    private ExportRange period;
    /**
     * Periods offered by the chooser, a private copy of the array given to the constructor.
     */
    private ExportRange[] periods;
    /**
     * Cleared after the first notification, so one dialog reports at most one range.
     */
    private OnRangeChosenListener listener;
    private String rangeLabel;
    private String startDateHint;
    private String finalDateHint;
    private String errorText;

    public ExportRangeDialog(Context context, OnRangeChosenListener listener) {
        // Offers every ExportRange constant.
        this(context, ExportRange.values(), listener);
    }

    public ExportRangeDialog(Context context, ExportRange[] values, OnRangeChosenListener listener) {
        this.context = context;
        // Copied so later changes to the caller's array do not change the chooser; a null array
        // stays null.
        this.periods = ArrayUtils.clone(values);
        this.listener = listener;
        loadStrings();
    }

    private void loadStrings() {
        Resources resources = context.getResources();
        errorText = resources.getText(R.string.dlg_select_export_error_input_date).toString();
        rangeLabel = resources.getText(R.string.dlg_select_export_range).toString();
        startDateHint = resources.getText(R.string.dlg_select_export_choose_start_date).toString();
        finalDateHint = resources.getText(R.string.dlg_select_export_choose_final_date).toString();
    }

    public void show(ExportRange initialPeriod, Date from, Date to) {
        this.dialog = new FullScreenDialog(context);
        LayoutInflater inflater = dialog.getWindow().getLayoutInflater();
        view = inflater.inflate(R.layout.dlg_select_export_range, null);

        rangeEdit = (MultiboxEditText) view.findViewById(R.id.edit_range);
        dateFromPicker = (DatePickerText) view.findViewById(R.id.picker_dateFrom);
        dateFromPicker.setFocusableView(view);
        dateFromPicker.setDescription(startDateHint);
        dateToPicker = (DatePickerText) view.findViewById(R.id.picker_dateTo);
        dateToPicker.setFocusableView(view);
        dateToPicker.setDescription(finalDateHint);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);

        // Without an initial period the dialog starts on LAST_SESSION.
        if (initialPeriod == null) {
            this.period = ExportRange.LAST_SESSION;
        } else {
            this.period = initialPeriod;
        }
        rangeEdit.setText(period.toString());
        // Both dates are needed; if either is missing, both pickers fall back to today, from its
        // start to its end.
        if (from == null || to == null) {
            setDefaultDates();
        } else {
            dateFromPicker.setDate(from);
            dateToPicker.setDate(to);
        }
        // Pickers are editable only for DATE_INTERVAL; for other periods they keep their dates,
        // which are still passed to the listener on OK.
        setDatePickersEnabled(period == ExportRange.DATE_INTERVAL);

        dialog.setContentView(view);
        bindListeners();
        dialog.show();
    }

    private void bindListeners() {
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && view == rangeEdit) {
                    openPeriodChooser();
                    // Moves focus back to the dialog's root view so the period field loses it;
                    // otherwise focus would stay on the field and another tap would not produce a
                    // new focus gain to reopen the chooser.
                    ExportRangeDialog.this.view.requestFocus();
                }
            }
        };

        rangeEdit.setOnFocusChangeListener(focusListener);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                di.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A start date after the final date keeps the dialog open, shows the error message
                // and resets both pickers to today.
                if (dateFromPicker.getDate().after(dateToPicker.getDate())) {
                    new InfoMessageDialog(context, errorText).show();
                    setDefaultDates();
                    return;
                }
                dialog.dismiss();
                // the final date covers its whole day
                final Calendar finalDate = Calendar.getInstance();
                finalDate.setTime(dateToPicker.getDate());
                finalDate.set(Calendar.HOUR_OF_DAY, 23);
                finalDate.set(Calendar.MINUTE, 59);
                finalDate.set(Calendar.SECOND, 59);
                // The picker is updated before notifyListener reads it back, so the listener gets
                // the stretched date: a final date at 00:00 on some day arrives as 23:59:59 of
                // that same day.
                dateToPicker.setDate(finalDate.getTime());
                notifyListener(dateFromPicker.getDate(), dateToPicker.getDate(), period);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void openPeriodChooser() {
        // The picker lists the constructor's copy of periods, so only the offered values can be
        // chosen.
        final ItemPickerDialog<ExportRange> picker = new ItemPickerDialog<ExportRange>(context, rangeLabel, periods);
        picker.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer position) {
                // A null position leaves the period, the field and the pickers unchanged.
                if (position != null) {
                    period = picker.itemAt(position);
                    // itemAt gives null for a position outside the list, and that falls back to
                    // LAST_SESSION.
                    if (period == null) period = ExportRange.LAST_SESSION;
                    setDatePickersEnabled(period == ExportRange.DATE_INTERVAL);
                    rangeEdit.setText(period.toString());
                }
            }
        });
        picker.show(period);
    }

    private void setDatePickersEnabled(boolean enabled) {
        dateFromPicker.setEnabled(enabled);
        dateToPicker.setEnabled(enabled);
    }

    private void notifyListener(Date from, Date to, ExportRange period) {
        // Does nothing once the listener has fired or when none was given.
        if (listener != null) {
            listener.onRangeChosen(from, to, period);
            listener = null;
        }
    }

    /**
     * Resets the pickers to the start and end of the current day as DateUtils computes them.
     */
    private void setDefaultDates() {
        dateFromPicker.setDate(DateUtils.getStartOfToday());
        dateToPicker.setDate(DateUtils.getEndOfToday());
    }
}
