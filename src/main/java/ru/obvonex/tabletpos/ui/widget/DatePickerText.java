/*
 * Shows a date as text and lets the user pick it in a SingleDatePicker dialog, which opens each
 * time this view gains focus. A chosen date is stored as a clone, written into the text as
 * dd/MM/yyyy and then passed to the optional OnChooseListener. Once the dialog is shown, focus
 * moves to focusableView if one is set, so a later focus gain can open the dialog again.
 */
package ru.obvonex.tabletpos.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;
import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.ui.dialog.SingleDatePicker;

/**
 * Ввод даты с помощью диалога.
 */
public class DatePickerText extends MultiboxEditText {
    private String description;

    private View focusableView;
    private Date date;

    private OnChooseListener chooseListener = null;

    public DatePickerText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Reacts only when this view itself gains focus. The current date, which may be
                // null, becomes the dialog's starting value.
                if (hasFocus && v == DatePickerText.this) {
                    showDialog(DatePickerText.this.date);
                    if (focusableView != null) {
                        focusableView.requestFocus();
                    }
                }
            }
        });
    }

    private void showDialog(final Date date) {

        new SingleDatePicker(getContext(), description, date, new SingleDatePicker.DateListener() {
            @Override
            public void onDateSelected(final Date date) {
                // setDate runs before notifyChosen, so a listener that calls getDate() already
                // sees the new value.
                setDate(date);
                notifyChosen(date);
            }
        }).show(0);
    }

    private void notifyChosen(final Date date) {
        if (chooseListener != null) {
            chooseListener.onDateChosen(date);
        }
    }

    public void setDate(final Date date) {
        // Keeps a clone, so a caller that later changes its own Date does not change this field.
        // getDate hands out a clone for the same reason.
        this.date = ObjectUtils.clone(date);
        this.setText(DateUtils.formatDate(date, "dd/MM/yyyy"));
    }

    public Date getDate() {
        return ObjectUtils.clone(date);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public View getFocusableView() {
        return focusableView;
    }

    public void setFocusableView(final View focusableView) {
        this.focusableView = focusableView;
    }

    public void setOnChooseListener(final OnChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public static interface OnChooseListener {
        void onDateChosen(Date date);
    }
}
