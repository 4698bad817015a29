/*
 * Shows a dialog with a DatePicker preset to the given date and reports the picked day through
 * DateListener. OK, cancel and dismiss all lead to onConfirm, so every way of closing the dialog
 * reports the picker's current date. notifyDate clears the listener, so it is told at most once.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.obvonex.tabletpos.R;

public class SingleDatePicker {
    public interface DateListener {
        void onDateSelected(Date date);
    }

    private final Context context;
    private Dialog dialog;
    private String title;
    private Button okButton;
    private DatePicker picker;
    private DateListener listener;
    /**
     * Holds the initial date from the constructor, then the confirmed day at midnight.
     */
    private Calendar calendar;

    public SingleDatePicker(Context context, String title, Date date, DateListener listener) {
        this.context = context;
        this.title = title;
        this.calendar = new GregorianCalendar();
        this.calendar.setTime(date);
        this.listener = listener;
    }

    public void show(Integer backgroundResId) {
        dialog = new Dialog(context);
        View view = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_select_date, null);

        TextView textView = view.findViewById(R.id.text);
        textView.setText(title);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onConfirm();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onConfirm();
            }
        });

        picker = view.findViewById(R.id.dp);
        picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // Calendar months are zero-based like DatePicker's, so the month passes through unchanged;
        // Calendar.DATE is the day of the month.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        okButton = view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });

        dialog.show();
    }

    private void notifyDate(Date date) {
        if (listener != null) {
            listener.onDateSelected(date);
            listener = null;
        }
    }

    /**
     * Rebuilds the date from the picker's year, month and day, which drops the time of day. When
     * the dismissal triggers onConfirm again, notifyDate finds the listener already cleared and
     * reports nothing.
     */
    private void onConfirm() {
        calendar = new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        notifyDate(calendar.getTime());
        dialog.dismiss();
    }
}
