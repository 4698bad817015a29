/*
 * Lets the user pick a date range, either from a fixed period or by entering start and end dates,
 * and reports it through DatePeriodListener. show builds the dialog and fills both date fields,
 * either from the given dates or from the selected DatePeriod. bindListeners wires the focus, OK,
 * cancel and dismiss handling, and showPeriodChooser swaps the period through an ItemPickerDialog.
 * selectedPeriod is shared state that is read whenever the fields must be reset, and notifyResult
 * clears the callback, so only its first call reaches the listener.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.widget.DatePickerText;
import ru.obvonex.tabletpos.ui.widget.MultiboxEditText;

public class DateRangeDialog {
    private final Context context;
    private View view;
    private Dialog dialog;
    private MultiboxEditText intervalField;
    private View.OnFocusChangeListener intervalFocusListener;
    private DatePickerText fromField, toField;
    private Button okButton, cancelButton;
    private String errorInputMessage;
    private String intervalTitle;
    private String startDateTitle;
    private String finalDateTitle;
    private DatePeriod selectedPeriod; // Хранится последний выбранный период времени для возможности возвращения назад.
    // Требуется в случае не введения корректных данных.

    public enum DatePeriod {
        /**
         * The second constructor argument is the Calendar field and the third is the signed count
         * applied to it. The first argument, where given, marks the custom entry, whose date
         * fields stay editable.
         */
        CUSTOM_DATE(true, Calendar.DAY_OF_YEAR, 0),
        CURRENT_DAY(Calendar.DAY_OF_YEAR, 0),
        LAST_WEEK(Calendar.DAY_OF_YEAR, -7),
        LAST_2_WEEKS(Calendar.DAY_OF_YEAR, -14),
        LAST_MONTH(Calendar.MONTH, -1),
        LAST_HALF_OF_THE_YEAR(Calendar.MONTH, -6);

        /**
         * Titles are stored on the enum constants shared by every dialog, so this must run before
         * any period is shown; until then toString returns null.
         */
        public static void loadTitles(Resources resources) {
            CUSTOM_DATE.setTitle(resources.getString(R.string.dlg_dp_set_up_manually));
            CURRENT_DAY.setTitle(resources.getString(R.string.dlg_dp_last_day));
            LAST_WEEK.setTitle(resources.getString(R.string.dlg_dp_last_week));
            LAST_2_WEEKS.setTitle(resources.getString(R.string.dlg_dp_last_2_weeks));
            LAST_MONTH.setTitle(resources.getString(R.string.dlg_dp_last_month));
            LAST_HALF_OF_THE_YEAR.setTitle(resources.getString(R.string.dlg_dp_last_half_of_the_year));
        }

        private String title;
        private boolean custom;
        private int amount;
        private int offset;

        private DatePeriod(int amount, int offset) {
            this(false, amount, offset);
        }

        private DatePeriod(boolean custom, int amount, int offset) {
            this.custom = custom;
            this.amount = amount;
            this.offset = offset;
        }

        /**
         * Starts from the beginning of today and passes the stored field and offset to
         * DateUtils.addToDate; for LAST_WEEK that is -7 on DAY_OF_YEAR. CUSTOM_DATE skips the
         * shift and keeps the start of today.
         */
        public Date getStartDate() {
            Date result = null;
            result = DateUtils.getStartOfToday();
            switch (this) {
                case CUSTOM_DATE:
                    break;
                default:
                    result = DateUtils.addToDate(result, getAmount(), getOffset());
            }
            return result;
        }

        /**
         * The custom period and the current day end at the end of today. Every other period ends
         * at the end of the day one DAY_OF_MONTH before now, so LAST_WEEK runs from its shifted
         * start to the end of the previous day and leaves today out.
         */
        public Date getEndDate() {
            Date result = null;
            switch (this) {
                case CUSTOM_DATE:
                case CURRENT_DAY:
                    result = DateUtils.getEndOfToday();
                    break;
                default:
                    result = DateUtils.getEndOfDay(DateUtils.addToDate(new Date(), Calendar.DAY_OF_MONTH, -1));
                    break;
            }
            return result;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Returns the title set by loadTitles; this is the text the interval field shows.
         */
        public String toString() { return this.title; }

        public boolean isCustom() {
            return custom;
        }

        public int getAmount() {
            return amount;
        }

        public int getOffset() {
            return offset;
        }
    }

    private DatePeriodListener resultCallback;

    /**
     * The callback may be null, in which case results are dropped.
     */
    public DateRangeDialog(Context context, DatePeriodListener callback) {
        this.context = context;
        resultCallback = callback;
        loadStrings();
    }

    private void loadStrings() {
        Resources r = context.getResources();
        errorInputMessage = r.getText(R.string.dlg_dp_error_input_date).toString();
        intervalTitle = r.getText(R.string.dlg_dp_interval).toString();
        startDateTitle = r.getText(R.string.dlg_dp_choose_start_date).toString();
        finalDateTitle = r.getText(R.string.dlg_dp_choose_final_date).toString();
    }

    /**
     * Показывает диалог выбора периода дат.
     *
     * @param startDate значение даты, с которой следует начинать. Если null, то будет использован период.
     * @param finalDate значение даты, которой следует заканчивать. Если null, то будет использован период.
     * @param period период, на который замкнуты даты. Если null, то будет использоваться <code>CUSTOM_DATE</code>.
     */
    public void show(Date startDate, Date finalDate, DatePeriod period) {
        dialog = new Dialog(context);
        view = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_reports_date_picker, null);
        // Lets the root view take focus, so that focus can be moved off the interval field once
        // the chooser opens.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        fromField = view.findViewById(R.id.met_dateFrom);
        fromField.setFocusableView(view);
        fromField.setDescription(startDateTitle);
        toField = view.findViewById(R.id.met_dateTo);
        toField.setFocusableView(view);
        toField.setDescription(finalDateTitle);
        intervalField = view.findViewById(R.id.met_interval);
        // A null period falls back to CUSTOM_DATE.
        selectedPeriod = period == null ? DatePeriod.CUSTOM_DATE : period;
        intervalField.setText(selectedPeriod.toString());
        // Fixed periods lock the date fields, so their dates come only from the period.
        setDatesEnabled(selectedPeriod.isCustom());
        // Given dates are used only with a custom period. With a fixed period, or when either date
        // is null, both fields take the period's computed start and end.
        if (startDate != null && finalDate != null && selectedPeriod.isCustom()) {
            fromField.setDate(startDate);
            toField.setDate(finalDate);
        } else {
            fromField.setDate(selectedPeriod.getStartDate());
            toField.setDate(selectedPeriod.getEndDate());
        }

        okButton = view.findViewById(R.id.btn_datepicker_ok);
        cancelButton = view.findViewById(R.id.btn_datepicker_cancel);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        bindListeners();
        dialog.show();
    }

    private void bindListeners() {
        intervalFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the interval field gains focus the chooser opens, and focus then moves to
                // the root view so the field can gain focus again and reopen it on the next touch.
                if (hasFocus && v == intervalField) {
                    showPeriodChooser();
                    view.requestFocus();
                }
            }
        };
        intervalField.setOnFocusChangeListener(intervalFocusListener);

        // Dismiss and cancel report null dates and a null period. Because notifyResult clears the
        // callback, whichever call comes first is the only one delivered.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                notifyResult(null, null, null);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                notifyResult(null, null, null);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A start after the end is rejected: a message is shown, both fields are reset to
                // the selected period's dates, and the dialog stays open. For a custom period,
                // this resets both fields to today's start and end.
                if (fromField.getDate().after(toField.getDate())) {
                    new InfoMessageDialog(context, errorInputMessage).show();
                    fromField.setDate(selectedPeriod.getStartDate());
                    toField.setDate(selectedPeriod.getEndDate());
                } else {
                    dialog.dismiss();
                    try {
                        // Reports the fields' dates together with the current period. An exception
                        // thrown by the listener is logged, not passed on.
                        notifyResult(fromField.getDate(), toField.getDate(), selectedPeriod);
                    } catch (Exception e) {
                        Log.e("TabletPOS", "", e);
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog, so the dismiss listener delivers the null
                // result.
                dialog.dismiss();
            }
        });
    }

    private void showPeriodChooser() {
        final ItemPickerDialog<DatePeriod> picker = new ItemPickerDialog<>(context, intervalTitle, DatePeriod.values());
        picker.setCallback(new ListSelectDialog.ResultListener() {
            @Override
            public void onSelected(Integer index) {
                // A null index leaves the current period and the fields untouched, and a null item
                // from the picker falls back to CUSTOM_DATE.
                if (index != null) {
                    selectedPeriod = picker.itemAt(index);
                    if (selectedPeriod == null) {
                        selectedPeriod = DatePeriod.CUSTOM_DATE;
                    }
                    // Choosing a period overwrites both dates, even for CUSTOM_DATE, where they
                    // become the start and end of today.
                    fromField.setDate(selectedPeriod.getStartDate());
                    toField.setDate(selectedPeriod.getEndDate());
                    setDatesEnabled(selectedPeriod.isCustom());
                    intervalField.setText(selectedPeriod.toString());
                }
            }
        });

        picker.show(selectedPeriod);
    }

    private void setDatesEnabled(boolean enabled) {
        fromField.setEnabled(enabled);
        toField.setEnabled(enabled);
    }

    private void notifyResult(Date startDate, Date endDate, DatePeriod period) {
        if (resultCallback != null) {
            resultCallback.onPeriodChosen(startDate, endDate, period);
            // Cleared after the first call, so later dismiss or cancel events report nothing.
            resultCallback = null;
        }
    }

    public interface DatePeriodListener {
        void onPeriodChosen(Date startDate, Date endDate, DatePeriod period);
    }
}
