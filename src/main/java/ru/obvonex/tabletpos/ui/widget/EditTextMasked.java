package ru.obvonex.tabletpos.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.obvonex.tabletpos.R;

/**
 * Представление EditText с маской воода, свойства mask и placeholder. <p/>
 * Меняется программно через соответствующие методы или декларативно через аттрибуты {@code mask} {@code placeholder}
 */
public class EditTextMasked extends EditText {

    /**
     * 9 accepts a digit, A a letter, * a letter or digit, ? any character. A backslash makes the
     * next character literal, and every other character is inserted as a literal. With mask
     * "99/99", typed "1234" shows "12/34", and "12" shows "12/" followed by two placeholders.
     */
    private String mask;
    private String placeholder;

    public EditTextMasked(Context context) {
        this(context, "");
    }

    public EditTextMasked(Context context, String mask) {
        this(context, mask, ' ');
    }

    public EditTextMasked(Context context, String mask, char placeholder) {
        this(context, null, mask, placeholder);
    }

    public EditTextMasked(Context context, AttributeSet attrs) {
        this(context, attrs, "");
    }

    public EditTextMasked(Context context, AttributeSet attrs, String mask) {
        this(context, attrs, mask, ' ');
    }

    /**
     * An explicit mask argument wins; the attribute is read only when the argument is empty. The
     * placeholder attribute is read only when the argument is the default space.
     */
    public EditTextMasked(Context context, AttributeSet attrs, String mask, char placeholder) {
        super(context, attrs);
        TypedArray defaultStyle = context.obtainStyledAttributes(attrs, R.styleable.EditTextMasked);
        final int attrCount = defaultStyle.getIndexCount();

        for (int i = 0; i < attrCount; i++) {
            int attr = defaultStyle.getIndex(i);
            switch (attr) {
                case 0: { // mask
                    if (mask.length() <= 0) {
                        mask = defaultStyle.getString(attr);
                    }
                    break;
                }

                case 1: { // placeholder
                    if (defaultStyle.getString(attr).length() > 0) {
                        if (placeholder == ' ') {
                            placeholder = defaultStyle.getString(attr).charAt(0);
                        }
                    }
                    break;
                }
            }
        }
        defaultStyle.recycle();
        this.mask = mask;
        this.placeholder = String.valueOf(placeholder);
        addTextChangedListener(new MaskWatcher());

        if (mask.length() > 0) {
            // Setting the text again runs the watcher, so the initial text gets formatted.
            setText(getText());
        }
    }

    /**
     * Получить строку для маски ввода
     *
     * @return строка, содержащая формат маски
     */
    public String getMask() {
        return mask;
    }

    /**
     * Изменить маску ввода
     *
     * @param mask новая маска для представления
     */
    public void setMask(String mask) {
        this.mask = mask;
        setText(getText());
    }

    /**
     * Получить символ-заглушку
     *
     * @return символ-заглушка
     */
    public char getPlaceholder() {
        return placeholder.charAt(0);
    }

    /**
     * Изменить символ-заглушку
     *
     * @param placeholder новый символ-заглушка
     */
    public void setPlaceholder(char placeholder) {
        this.placeholder = String.valueOf(placeholder);
        setText(getText());
    }


    private void applyMask(Editable text) {
        //Поскольку мы вносим изменения в текущий объект
        //то также на время уберем и фильтры длинны, не включая в них затем
        //изменения, вносимые плейсхолдерами и литералами
        InputFilter[] filters = text.getFilters();
        // Inserted placeholders and literals would count against length filters, for example a
        // maxLength sized for digits alone.
        text.setFilters(new InputFilter[0]);

        //поместить в служебный Span
        //в область выделения
        //для переливки курсора в результате вставки новых данных
        Object sel = new Object();
        // A SPAN_MARK_MARK span moves with inserts and deletes, which puts the cursor back in its
        // shifted place.
        text.setSpan(sel, Selection.getSelectionStart(text), Selection.getSelectionEnd(text), Spanned.SPAN_MARK_MARK);

        boolean escape = false;
        int count = 0;

        for (int i = 0, j = 0; i < mask.length(); i++) {
            if (!escape && isMaskChar(mask.charAt(i))) {
                if (j >= text.length()) {
                    text.insert(j, placeholder); //добавляем текущую заглушку
                    // EXCLUSIVE_EXCLUSIVE keeps text typed next to the span outside it, so
                    // removeMaskSpans deletes only inserted characters.
                    text.setSpan(new PlaceholderSpan(), j, j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //указываем, что это заглушка
                    j++;
                } else if (!matchesMask(mask.charAt(i), text.charAt(j))) {
                    // The same mask position is then tried against the next character, and count
                    // stays unchanged.
                    text.delete(j, j + 1); //удаляем символ, если он не соответствует символу маски
                    i--;
                    count--;
                } else {
                    j++; //позволяем ему остаться, если он соответствует
                }
                count ++;
            } else if (!escape && mask.charAt(i) == '\\') {
                escape = true;
            } else {
                //если это не недопустимый ввод, то просто вставляем текущий символ маски
                //печатаем в буфер
                text.insert(j, String.valueOf(mask.charAt(i)));
                text.setSpan(new LiteralSpan(), j, j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //устанавливаем служебный спан
                j++;
                count++;
                escape = false;
            }
        }
        //удаляем лишние символы за пределами маски
        while (text.length() > count) {
            // count equals the output length of the mask.
            text.delete(text.length() - 1, text.length());
        }

        //восстанавливаем выделение
        Selection.setSelection(text, text.getSpanStart(sel), text.getSpanEnd(sel));
        //убираем временный спан
        text.removeSpan(sel);
        //возвращаем утановленные ранее фильтры
        text.setFilters(filters);
    }

    private void removeMaskSpans(Editable text) {
        // This leaves only the user's characters before applyMask runs.
        PlaceholderSpan[] placeholderSpans = text.getSpans(0, text.length(), PlaceholderSpan.class);
        LiteralSpan[] literalSpans = text.getSpans(0, text.length(), LiteralSpan.class);

        for (int i = 0; i < placeholderSpans.length; i++) {
            text.delete(text.getSpanStart(placeholderSpans[i]), text.getSpanEnd(placeholderSpans[i]));
        }

        for (int i = 0; i < literalSpans.length; i++) {
            text.delete(text.getSpanStart(literalSpans[i]), text.getSpanEnd(literalSpans[i]));
        }
    }

    private boolean matchesMask(char maskChar, char input) {
        return ((maskChar == '9' && Character.isDigit(input)) ||
                (maskChar == 'A' && Character.isLetter(input)) ||
                (maskChar == '*' && (Character.isDigit(input) || Character.isLetter(input))) || maskChar == '?');
    }

    private boolean isMaskChar(char maskChar) {
        boolean res;
        switch (maskChar) {
            case '9':
                res = true;
                break;
            case 'A':
                res = true;
                break;
            case '*':
                res = true;
                break;
            case '?':
                res = true;
                break;

            default:
                res = false;
        }
        return res;
    }

    /**
     * Служебный спан для обозначения
     * плейсхолдеров
     */
    private class PlaceholderSpan {

    }

    /**
     * Служебный спан для отметки разделителей
     * маски
     */
    private class LiteralSpan {
    }

    /**
     * Слушатель для изменения текста
     * Нужен для списка установки фильтра и изменения текста
     */
    private class MaskWatcher implements TextWatcher {
        //Флаг, что сейчас в процессе изменения текста
        private boolean updating = false;

        @Override
        public void afterTextChanged(Editable s) {
            if (!updating) {
                // applyMask edits the same Editable, which fires this callback again; the flag
                // stops that recursion.
                updating = true;
                removeMaskSpans(s); //убрать предыдущие временные спаны
                if (mask.length() != 0) {
                    applyMask(s); //применить маску
                }
                updating = false;
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
