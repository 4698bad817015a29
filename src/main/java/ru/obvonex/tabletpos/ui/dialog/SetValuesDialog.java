/*
 * Builds a dialog with one floating-label field per ValueItem, plus OK and Cancel buttons, and
 * lets an optional Validator veto closing. Each ValueItem stores its settings (text, input type,
 * filters, error, click listener) in fields. It pushes them to its edit field only once
 * inflateInto has created that field, so setters may be called before or after show. show inflates
 * every item into the values container in list order. OK, Cancel, back press and outside touch all
 * ask the Validator before the dialog is dismissed. No result is returned; callers read the
 * entered text from the ValueItem objects.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.input.FractionDigitsFilter;
import ru.obvonex.tabletpos.ui.input.RangeInputFilter;
import ru.obvonex.tabletpos.ui.widget.materialedittext.MaterialEditTextWithRightButton;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.evotor.utils.KeyboardUtils;

public class SetValuesDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Returning false from either method keeps the dialog open. allowOk is asked for the OK
     * button, and allowCancel for Cancel, back press and outside touch.
     */
    public interface Validator {
        boolean allowOk();
        boolean allowCancel();
    }

    public static class ValueItem {

        private final String label;
        private String value;

        private InputType inputType;
        private InputFilter rangeFilter;
        private InputFilter digitsFilter;
        private InputFilter lengthFilter;
        private Object tag;
        private String error;
        private View.OnClickListener clickListener;

        /**
         * Null until inflateInto runs. Every apply method and setter checks it, so settings made
         * earlier are stored and replayed at inflation.
         */
        private MaterialEditTextWithRightButton editText;

        public ValueItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        /**
         * Input type, mask, watchers and filters are applied before setText, so the initial value
         * is set with them already in place. Then the caret is placed and any stored error is
         * shown.
         */
        private void inflateInto(LayoutInflater inflater, ViewGroup group) {
            editText = (MaterialEditTextWithRightButton) inflater.inflate(R.layout.dlg_set_values_value_item, group, false);
            group.addView(editText);
            editText.setFloatingLabelText(label);
            applyInputType();
            applyFilters();
            editText.setText(value);
            moveCursorToEnd();
            editText.setError(error);
        }

        /**
         * Reads the live field, so it needs the item to have been inflated by show. Typing does
         * not update the stored value field.
         */
        public String getText() {
            return editText.getText().toString();
        }

        public void setText(String value) {
            this.value = value;
            if (editText != null) {
                editText.setText(value);
            }
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }

        /**
         * Resolves the string through the edit field's context, so unlike setError this needs the
         * item to be inflated already.
         */
        public void setErrorRes(int errorResId) {
            setError(editText.getContext().getString(errorResId));
        }

        public void setError(String error) {
            this.error = error;
            if (this.editText != null) {
                this.editText.setError(error);
            }
        }

        public void setInputType(InputType inputType) {
            this.inputType = inputType;
            applyInputType();
        }

        public void setRange(BigDecimal min, BigDecimal max) {
            this.rangeFilter = new RangeInputFilter(min, max);
            applyFilters();
        }

        public void setMaxDigits(int digits) {
            this.digitsFilter = new FractionDigitsFilter(digits);
            applyFilters();
        }

        public void setMaxLength(int length) {
            this.lengthFilter = new InputFilter.LengthFilter(length);
            applyFilters();
        }

        public void setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            applyClickMode();
        }

        private void applyInputType() {
            if (editText != null) {
                // Without an explicit type the field falls back to STRING. Select-all-on-focus is
                // turned on only for types that report keyboard input.
                editText.setInputType(inputType!=null ? inputType.getInputType() : InputType.STRING.getInputType());
                editText.setSelectAllOnFocus(inputType!=null && inputType.isKeyboardInput());
                if (inputType != null) {
                    if (inputType == InputType.PHONE) {
                        ViewUtils.applyPhoneMask(editText);
                    }
                    if (inputType.isGrouped()) {
                        ViewUtils.addFormattingWatcher(editText);
                    }
                    // Click mode is re-applied here because ENUM depends on the input type, and
                    // this attaches a listener that setClickListener stored earlier.
                    applyClickMode();
                }
            }
        }

        private void applyClickMode() {
            if (this.editText != null) {
                // ENUM fields are not typed into: they lose focusability and the clear button and
                // pass taps to clickListener. Every other type restores typing and drops the tap
                // listener.
                if (inputType == InputType.ENUM) {
                    editText.setClearable(false);
                    editText.setFocusable(false);
                    editText.setOnClickListener(clickListener);
                }
                else {
                    editText.setClearable(true);
                    editText.setFocusable(true);
                    editText.setOnClickListener(null);
                }
            }
        }

        /**
         * The array is rebuilt from all three slots each time, so setting one filter keeps the
         * others, in the order range, fraction digits, length. With no filter set, the field's
         * existing filters are left untouched.
         */
        private void applyFilters() {
            if (editText != null) {
                List<InputFilter> filters = new ArrayList<InputFilter>();
                if (rangeFilter != null) {
                    filters.add(rangeFilter);
                }
                if (digitsFilter != null) {
                    filters.add(digitsFilter);
                }
                if (lengthFilter != null) {
                    filters.add(lengthFilter);
                }
                if (!filters.isEmpty()) {
                    editText.setFilters(filters.toArray(new InputFilter[0]));
                }
            }
        }

        private void moveCursorToEnd() {
            // Fields whose type selects all on focus skip this step. All other fields start with
            // the caret after the text.
            if (inputType==null || !inputType.isKeyboardInput()) {
                editText.setSelection(editText.getText().length());
            }
        }
    }

    private final Context context;
    private List<ValueItem> values;

    private Dialog dialog;
    private Button okButton;
    private Button cancelButton;

    private String title;
    private Validator validator;

    public SetValuesDialog(Context context, int titleResId, List<ValueItem> values, Validator validator) {
        this(context, context.getString(titleResId), values, validator);
    }

    public SetValuesDialog(Context context, String title, List<ValueItem> values, Validator validator) {
        this.context = context;
        this.title = title;
        this.values = values;
        this.validator = validator;
    }

    private View getFocusedView() {
        return dialog != null ? dialog.getCurrentFocus() : null;
    }

    public void show() {
        // cancel is overridden so that back press and outside touch, which go through
        // Dialog.cancel, are blocked when allowCancel says no, before the cancel listener runs.
        dialog = new Dialog(context) {
            @Override
            public void cancel() {
                if (validator == null || validator.allowCancel()) {
                    super.cancel();
                }
            }
        };
        View view = View.inflate(context, R.layout.dlg_set_values, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(this);

        final TextView headerView = (TextView) view.findViewById(R.id.header);
        // A null or empty title hides the header entirely instead of leaving a blank line.
        if (title != null && !title.isEmpty()) {
            headerView.setText(title);
            headerView.setVisibility(View.VISIBLE);
        }
        else {
            headerView.setVisibility(View.GONE);
        }

        final ViewGroup valuesGroup = (ViewGroup) view.findViewById(R.id.values);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Items are inflated in list order; each show call creates new fields and reassigns every
        // item's editText.
        for (ValueItem value : values) {
            value.inflateInto(inflater, valuesGroup);
        }

        okButton = (Button) view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);

        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(final View view) {
        // Without a validator, both buttons close the dialog at once.
        boolean allow = true;
        if (okButton == view) {
            if (validator != null) {
                allow = validator.allowOk();
            }
        }
        else if (cancelButton == view) {
            if (validator != null) {
                allow = validator.allowCancel();
            }
        }
        if (allow) {
            // The keyboard is hidden for the focused field before dismissing, so the soft keyboard
            // does not stay on screen after the dialog is gone.
            KeyboardUtils.hideKeyboard(context, getFocusedView());
            dialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface di) {
        // The overridden cancel has already asked allowCancel, so the validator is asked twice for
        // each back press or outside touch that gets through.
        if (validator == null || validator.allowCancel()) {
            di.dismiss();
        }
    }

}
