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
import ru.obvonex.tabletpos.ui.input.FractionDigitsFilter;
import ru.obvonex.tabletpos.ui.input.RangeInputFilter;
import ru.obvonex.tabletpos.ui.widget.materialedittext.MaterialEditTextWithRightButton;
import ru.evotor.utils.KeyboardUtils;

/**
 * <p>Диалоговое окошко:</p>
 * Заголовок (опциональный)
 * Собщение (опциональное)
 * Поле для ввода
 * [OK] при нажатии на которое вызывается функция-валидатор, введённая строка предаётся в качестве
 * параметра.
 * [Cancel] - вызывается валидатор с null параметром.
 *
 */
public class SingleValueDialog implements DialogInterface.OnCancelListener, View.OnClickListener
{

    private final Context context;

    private MaterialEditTextWithRightButton editText;
    private Button okButton;
    private Button cancelButton;
    private CheckBox showPasswordCheckBox;

    private Validator callback;
    private String title;
    private String message;

    // настоящий диалог
    private Dialog dialog;

    /**
     * Defaults to empty so the floating label is never null unless setLabel(null) is called.
     */
    private String label = "";
    private String initialValue;
    /**
     * STRING is the default. applyInputType also treats a null mode as STRING.
     */
    private InputType inputMode = InputType.STRING;

    /**
     * Filters are kept in fields so they can be set before show and applied once editText exists.
     */
    private InputFilter rangeFilter;
    private InputFilter lengthFilter;
    private InputFilter decimalFilter;

    private boolean showPassword;

    /**
     * Создаёт новый диалог для ввода одного значения
     *
     * @param title заголовок
     * @param initialValue начальное значение, которое отображается в поле ввода при создании диалога
     * @param callback валидатор, ответственный за проверку корректности введённой строки
     */
    public SingleValueDialog(Context context, String title, String initialValue, Validator callback)
    {
        this.context = context;
        this.title = title;
        this.initialValue = initialValue;
        this.callback = callback;
    }

    /**
     * Создаёт новый диалог для ввода одного значения
     *
     * @param stringId идентификатор ресурса с заголовком
     * @param initialValue начальное значение, которое отображается в поле ввода при создании диалога
     * @param callback валидатор, ответственный за проверку корректности введённой строки
     */
    public SingleValueDialog(Context context, int stringId, String initialValue, Validator callback)
    {
        this(context, context.getResources().getString(stringId), initialValue, callback);
    }

    /**
     * <p>Задаёт режим ввода.</p>
     * <p>Режим, как правило, задаёт класс вводимых данных (число, строка букв, символов, номер), но это может быть и
     * задание пароля, и задание сокращения.</p>
     *
     * @param mode режим ввода
     */
    public void setInputType(InputType mode)
    {
        // Usable before or after show: the mode is stored, and applied only if the field already
        // exists.
        this.inputMode = mode;
        applyInputType();
    }
    
    /**
     * Заголовок для ввода, "плавающая" подпись
     * @param label 
     */
    public void setLabel(String label)
    {
        this.label = label;
        applyLabel();
    }

    /**
     * Заголовок для ввода, "плавающая" подпись (из ресурса)
     * @param resLabel
     */
    public void setLabelResource(int resLabel)
    {
        // Only stored, unlike setLabel; it takes effect at the next show.
        this.label = context.getString(resLabel);
    }

    /**
     * <p>Задаёт диапазон возможных значений. Подходит для вводимого значения числового типа, в
     * противном случае последствия непредсказуемы.</p>
     *
     * @param min минимальное значение
     * @param max максимально значение
     */
    public void setRange(BigDecimal min, BigDecimal max)
    {
        rangeFilter = new RangeInputFilter(min, max);
        applyFilters();
    }

    /**
     * Задаёт максимально возможную длину вводимого значения
     * @param length
     */
    public void setMaxLength(int length)
    {
        lengthFilter = new InputFilter.LengthFilter(length);
        applyFilters();
    }

    /**
     * Задаёт максимально возможное количество знаков после запятой для вводимого значения
     * @param decimals
     */
    public void setDecimals(int decimals) 
    {
        decimalFilter = new FractionDigitsFilter(decimals);
        applyFilters();
    }

    /**
     * Устанавливает валидатор
     * @param callback 
     */
    public void setCallback(Validator callback)
    {
        this.callback = callback;
    }

    /**
     * Устанавливает ошибку ввода, взяв её стринг из ресурса
     * @param stringResId
     */
    public void setErrorResource(int stringResId)
    {
        setError(context.getResources().getString(stringResId));
    }

    /**
     * Устанавливает ошибку ввода
     * @param s 
     */
    public void setError(String s)
    {
        // Requires show to have been called. Before that editText is null.
        editText.setError(s);
    }

    /**
     * Устанавливает сопроводительное сообщение, которое отображается в самом верху диалога
     *
     * @param message сообщение для отображения
     */
    public void setMessage(String message)
    {
        // Read only in show, so it must be set before showing.
        this.message = message;
    }

    private View getFocusedView()
    {
        if (dialog != null) {
            return dialog.getCurrentFocus();
        }

        return null;
    }

    /**
     * Генерирует и отображает диалог
     */
    public void show()
    {
        // Every show builds a new Dialog and new views, and the fields point to the latest ones.
        dialog = new Dialog(context) {
            @Override
            public void cancel()
            {
                SingleValueDialog.this.onCancel(this);
            }
        };
        
        View layout = View.inflate(context, R.layout.dlg_set_one_value, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Back press or an outside touch reports null to the validator through onCancel.
        dialog.setOnCancelListener(this);

        TextView header = (TextView)layout.findViewById(R.id.header);
        if (title != null && !title.isEmpty()) {
            header.setText(title);
            header.setVisibility(View.VISIBLE);
        }
        else {
            header.setVisibility(View.GONE);
        }

        TextView messageTextView = (TextView)layout.findViewById(R.id.message);
        if (message != null && !message.isEmpty()) {
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        }
        else {
            messageTextView.setVisibility(View.GONE);
        }

        editText = (MaterialEditTextWithRightButton)layout.findViewById(R.id.edit_value);
        // Order matters: label, input type and filters come before setText, so the initial value
        // already passes the filters. For example, a LengthFilter of 3 cuts "12345" to "123".
        applyLabel();
        applyInputType();
        applyFilters();
        editText.setText(initialValue);
        moveCursorToEnd();

        okButton = (Button)layout.findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);

        cancelButton = (Button)layout.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);

        showPasswordCheckBox = (CheckBox) layout.findViewById(R.id.check_show_password);
        // INVISIBLE keeps the checkbox's space in the layout even when the password toggle is off.
        showPasswordCheckBox.setVisibility(showPassword ? View.VISIBLE : View.INVISIBLE);

        showPasswordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored mode itself is changed, so later applyInputType calls keep the chosen
                // password visibility.
                inputMode = InputType.applyPasswordMode(inputMode, isChecked);
                applyInputType();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View view)
    {
        // Clicks from any other view close the dialog without asking the validator.
        boolean exit = true;
        
        if (view == okButton)
            exit = confirm(editText.getText().toString());
        else if (view == cancelButton)
            exit = confirm(null);

        if (exit) {
            // The keyboard is hidden through the focused view before dismiss, while focus still
            // exists.
            KeyboardUtils.hideKeyboard(context, getFocusedView());
            dialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (confirm(null)) {
            KeyboardUtils.hideKeyboard(context, getFocusedView());
            dialog.dismiss();
        }
    }

    private boolean confirm(String s)
    {
        // Without a validator every input, including null on cancel, is accepted and the dialog
        // closes.
        return (callback != null ? callback.validate(s) : true);
    }

    private void applyInputType() 
    {
        if (editText != null) 
        {
            // Selection is saved because changing the input type can move the cursor. It is
            // restored right after.
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();

            editText.setInputType(inputMode != null ? inputMode.getInputType() : InputType.STRING.getInputType());
            editText.setSelection(selectionStart, selectionEnd);
            editText.setSelectAllOnFocus(inputMode != null ? inputMode.isKeyboardInput() : false);
            if (inputMode != null && inputMode.isGrouped()) {
                ViewUtils.addFormattingWatcher(editText);
            }
        }
    }
    
    private void applyLabel() 
    {
        if (editText != null) 
            editText.setFloatingLabelText(label);
    }

    /**
     * Filter order is range, length, decimals. When none is set, the view's existing filters are
     * left as they are.
     */
    private void applyFilters()
    {
        if (editText != null) {
            List<InputFilter> filters = new ArrayList<InputFilter>();
            if (rangeFilter != null)
                filters.add(rangeFilter);
            if (lengthFilter != null)
                filters.add(lengthFilter);
            if (decimalFilter != null)
                filters.add(decimalFilter);
            if (!filters.isEmpty())
                editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
        }
    }

    private void moveCursorToEnd()
    {
        // Keyboard-input modes select all on focus instead, so the cursor is moved to the end only
        // for the other modes.
        if (inputMode == null || !inputMode.isKeyboardInput()) {
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     *
     * Валидатор
     */
    public interface Validator
    {
        /**
         * Проверяет на корректность введённую строку
         * @param s
         * @return true - введённая строка корректна и можно закрывать диалог, false - нет, вернитесь в диалог
         */
        public boolean validate(String s);
    }
}
