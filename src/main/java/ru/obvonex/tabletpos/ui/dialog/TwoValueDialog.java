/*
 * Asks for two strings in one dialog and closes it only when a PairValidator accepts them. Each
 * setter stores per-field state (label, input mode, filters) and pushes it to the edit texts only
 * if show has already created them, so configuration may come before or after show. show inflates
 * the layout, applies all stored state to both fields and wires the buttons. OK passes both texts
 * to the validator, while Cancel, back and outside taps pass two nulls; a false result keeps the
 * dialog open, and with no validator it closes.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.ViewUtils;
import ru.obvonex.tabletpos.ui.input.RangeInputFilter;
import ru.obvonex.tabletpos.ui.widget.materialedittext.MaterialEditTextWithRightButton;
import ru.evotor.utils.KeyboardUtils;

/**
 * <p>Диалоговое окошко:</p>
 * Заголовок (опциональный)
 * 2 поля для ввода
 * [OK] при нажатии на которое вызывается функция-валидатор, пара введённых строк предаётся в
 * качестве параметра.
 * [Cancel] - вызывается валидатор с null параметрами.
 *
 */
public class TwoValueDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private final Context context;
    
    /**
     * Null until show runs; the apply helpers check for null, while setError and the click
     * handling rely on show having run.
     */
    private MaterialEditTextWithRightButton firstEditText;
    private MaterialEditTextWithRightButton secondEditText;
    private Button okButton;
    private Button cancelButton;
    private CheckBox firstShowPassword;
    private CheckBox secondShowPassword;
    
    /**
     * May be null; confirm then treats every close request as accepted.
     */
    private PairValidator callback;
    private String header;
    /*
    Настоящий диалог
     */
    private Dialog dialog;
    /*
    Заголовки для вводимых полей
     */
    private String firstLabel = "";
    private String secondLabel = "";
    private String firstInitialValue;
    private String secondInitialValue;
    /*
    Режимы ввода
     */
    private InputType firstInputMode = InputType.STRING;
    private InputType secondInputMode = InputType.STRING;

    /**
     * Decide whether the show-password checkboxes are visible; when false they are INVISIBLE,
     * which still keeps their space in the layout.
     */
    private boolean showFirstPassword = false;
    private boolean showSecondPassword = false;
    
    /**
     * Filters are kept per slot so that changing one rebuilds the field's whole filter array from
     * all three.
     */
    private InputFilter firstRangeFilter;
    private InputFilter firstExtraFilter;
    private InputFilter firstLengthFilter;
    
    private InputFilter secondRangeFilter;
    private InputFilter secondExtraFilter;
    private InputFilter secondLengthFilter;

    public enum Field {
        FIRST, SECOND
    }

    /**
     * Создаёт новый диалог для ввода пары значения
     * @param header заголовок диалога
     * @param firstInitialValue начальное значение, которое отображается в первом поле ввода при создании диалога
     * @param secondInitialValue начальное значение, которое отображается во втором поле ввода при создании диалога
     * @param callback валидатор, ответственный за проверку корректности введённых значений
     */
    public TwoValueDialog(Context context, String header, String firstInitialValue, String secondInitialValue, PairValidator callback) {
        this.context = context;
        this.header = header;
        this.firstInitialValue = firstInitialValue;
        this.secondInitialValue = secondInitialValue;
        this.callback = callback;
    }
    
    public TwoValueDialog(Context context, String header, String firstInitialValue, String secondInitialValue) {
        // Without a validator the OK button closes the dialog at once; setCallback can supply one
        // later, before the user presses a button.
        this(context, header, firstInitialValue, secondInitialValue, null);
    }

    /**
     * Задаёт режим ввода для заданного поля.
     * Режим, как правило, задаёт класс вводимых данных (число, строка букв, символов, номер), но это может быть и
     * задание пароля, и задание сокращения.
     * @param field
     * @param mode 
     */
    public void setInputType(Field field, InputType mode) {
        // A null field matches neither branch and the call does nothing.
        if (field == Field.FIRST) {
            this.firstInputMode = mode;
            // Before show the edit text is null, so only the stored mode changes and show applies
            // it later.
            applyInputType(firstEditText, firstShowPassword, this.firstInputMode);
        } else {
            if (field == Field.SECOND) {
                this.secondInputMode = mode;
                applyInputType(secondEditText, secondShowPassword, this.secondInputMode);
            }
        }
    }
    
    /**
     * Заголовок для вводимого значения заданного поля, "плавающая" подпись
     * @param label 
     */
    public void setLabel(Field field, String label) {
        if (field == Field.FIRST) {
            this.firstLabel = label;
            applyLabel(firstEditText, this.firstLabel);
        } else {
            if (field == Field.SECOND) {
                this.secondLabel = label;
                applyLabel(secondEditText, this.secondLabel);
            }
        }
    }

    /**
     * <p>Задаёт диапазон возможных значений поля диалога. Подходит для вводимого значения числового типа, в
     * противном случае последствия непредсказуемы.</p>
     * @param field
     * @param min минимальное значение
     * @param max максимально значение
     */
    public void setRange(Field field, BigDecimal min, BigDecimal max) {
        if (field == Field.FIRST) {
            // The field's other filters are kept and the array is rebuilt with the range filter
            // first.
            firstRangeFilter = new RangeInputFilter(min, max);
            applyFilters(firstEditText, firstRangeFilter, firstExtraFilter, firstLengthFilter);
        } else {
            if (field == Field.SECOND) {
                secondRangeFilter = new RangeInputFilter(min, max);
                applyFilters(secondEditText, secondRangeFilter, secondExtraFilter, secondLengthFilter);
            }
        }
    }

    /**
     * Задаёт максимально возможную длину вводимого значения
     * @param length 
     */
    public void setMaxLength(Field field, int length) {
        if (field == Field.FIRST) {
            // Example: setRange(FIRST, 0, 100) then setMaxLength(FIRST, 3) leaves the first field
            // with the range and length filters in that order, while the second field keeps what
            // it had.
            firstLengthFilter = new InputFilter.LengthFilter(length);
            applyFilters(firstEditText, firstRangeFilter, firstExtraFilter,firstLengthFilter);
        } else {
            if (field == Field.SECOND) {
                secondLengthFilter = new InputFilter.LengthFilter(length);
                applyFilters(secondEditText, secondRangeFilter, secondExtraFilter, secondLengthFilter);
            }
        }
    }

    private View getFocusedView() {
        if (dialog != null) {
            return dialog.getCurrentFocus();
        }

        return null;
    }
    
    /**
     * Генерирует и отображает диалог
     */
    public void show() {
        // Overriding cancel routes back presses and outside touches, which call cancel, into
        // onCancel so the validator decides; the base cancel, which would close the dialog
        // unconditionally, is not called.
        dialog = new Dialog(context) {
            @Override
            public void cancel()
            {
                TwoValueDialog.this.onCancel(this);
            }
        };
        
        View layout = View.inflate(context, R.layout.dlg_set_two_value, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnCancelListener(this);

        TextView headerTextView = (TextView)layout.findViewById(R.id.header);

        if (header != null && !header.isEmpty()) {
            headerTextView.setText(header);
            headerTextView.setVisibility(View.VISIBLE);
        }
        else {
            headerTextView.setVisibility(View.GONE);
        }
        // Views are looked up anew on each show, so a second show call rebinds both fields to the
        // new layout.
        firstEditText = (MaterialEditTextWithRightButton)layout.findViewById(R.id.edit_first_value);
        secondEditText = (MaterialEditTextWithRightButton)layout.findViewById(R.id.edit_second_value);

        firstShowPassword = (CheckBox) layout.findViewById(R.id.check_show_password_first);
        secondShowPassword = (CheckBox) layout.findViewById(R.id.check_show_password_second);

        applyLabel(firstEditText, firstLabel);
        applyInputType(firstEditText, firstShowPassword, firstInputMode);
        // Label, input type and filters are applied before setText, so the initial value passes
        // through the filters; for example a length filter of 3 cuts an initial 12345 to 123.
        applyFilters(firstEditText, firstRangeFilter, firstExtraFilter,firstLengthFilter);

        firstEditText.setText(firstInitialValue);
        // Runs after setText because it needs the final text length for the caret position.
        moveCursorToEnd(firstEditText, firstInputMode);

        applyLabel(secondEditText, secondLabel);
        applyInputType(secondEditText, secondShowPassword, secondInputMode);
        applyFilters(secondEditText, secondRangeFilter, secondExtraFilter, secondLengthFilter);

        secondEditText.setText(secondInitialValue);
        moveCursorToEnd(secondEditText, secondInputMode);
        
        // INVISIBLE rather than GONE keeps the checkbox's space, so the layout does not shift with
        // the flag.
        firstShowPassword.setVisibility(showFirstPassword ? View.VISIBLE : View.INVISIBLE);
        firstShowPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toggled mode is applied but not stored: firstInputMode keeps the configured
                // mode, so each check or uncheck derives from it again.
                InputType newInputMode = InputType.applyPasswordMode(firstInputMode, isChecked);
                applyInputType(firstEditText, firstShowPassword, newInputMode);
            }
        });

        secondShowPassword.setVisibility(showSecondPassword ? View.VISIBLE : View.INVISIBLE);
        secondShowPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                InputType newInputMode = InputType.applyPasswordMode(secondInputMode, isChecked);
                applyInputType(secondEditText, secondShowPassword, newInputMode);
            }
        });

        okButton = (Button)layout.findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);
        
        cancelButton = (Button)layout.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        boolean exit = true;
        
        // OK sends the current texts, which are empty strings rather than null for empty fields;
        // Cancel sends null for both, so the validator can tell a cancel from empty input.
        if (view == okButton)
            exit = confirm(firstEditText.getText().toString(), secondEditText.getText().toString());
        else if (view == cancelButton)
            exit = confirm(null, null);
        
        if (exit) {
            // The focused view is fetched before dismiss, while the dialog window still has it.
            KeyboardUtils.hideKeyboard(context, getFocusedView());
            dialog.dismiss();
        }
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Example: a validator that returns false for nulls keeps the dialog on screen after a
        // back press or outside tap.
        if (confirm(null, null)) {
            KeyboardUtils.hideKeyboard(context, getFocusedView());
            dialog.dismiss();
        }
    }
    
    private boolean confirm(String s1, String s2)
    {
        return (callback != null ? callback.validate(s1, s2) : true);
    }
    
    private void applyInputType(MaterialEditTextWithRightButton editText, CheckBox show, InputType mode) {
        if (editText != null) {

            // setInputType can move or reset the selection, so the current range is saved and
            // restored around it.
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();

            editText.setInputType(mode != null ? mode.getInputType() : InputType.STRING.getInputType());
            editText.setSelection(selectionStart, selectionEnd);
            // Keyboard-input modes select the whole text on focus; moveCursorToEnd skips those
            // modes, so other modes start with the caret after the text.
            editText.setSelectAllOnFocus(mode != null ? mode.isKeyboardInput() : false);
            if (mode != null && mode.isGrouped()) {
                // Only grouped modes get the watcher; switching later to an ungrouped mode does
                // not remove one already added.
                ViewUtils.addFormattingWatcher(editText);
            }
        }
    }
    
    private void applyLabel(MaterialEditTextWithRightButton editText, String label) {
        if (editText != null) {
            editText.setFloatingLabelText(label);
        }
    }

    private void applyFilters(MaterialEditTextWithRightButton editText, InputFilter range, InputFilter extra, InputFilter length) {
        if (editText != null) {
            List<InputFilter> filters = new ArrayList<>();
            if (range != null) {
                filters.add(range);
            }
            if (extra != null) {
                filters.add(extra);
            }
            if (length != null) {
                filters.add(length);
            }
            // An empty list leaves the edit text's existing filters, such as any from the layout,
            // in place instead of clearing them.
            if (!filters.isEmpty()) {
                // A non-empty list replaces the whole filter array, which is why callers pass all
                // three slots each time.
                editText.setFilters(filters.toArray(new InputFilter[0]));
            }
        }
    }

    private void moveCursorToEnd(MaterialEditTextWithRightButton editText, InputType mode) {
        if (mode == null || !mode.isKeyboardInput()) {
            editText.setSelection(editText.getText().length());
        }
    }

    public void setCallback(PairValidator callback) {
        this.callback = callback;
    }

    /**
     * Needs show to have run, since the edit texts are assigned there.
     */
    public void setError(Field field, String error) {
        switch (field) {
            case FIRST: {
                firstEditText.setError(error);
                break;
            }
            case SECOND: {
                secondEditText.setError(error);
                break;
            }
        }
    }

    /**
     * 
     * Валидатор
     */
    public interface PairValidator
    {
        /**
         * Проверяет на корректность первую и вторую введённые строки
         * @param firstValue
         * @param secondValue
         * @return true - введённые строки корректны и диалог можно закрывать, false - нет, следует вернуться в диалог
         */
        public boolean validate(String firstValue, String secondValue);
    }
}
