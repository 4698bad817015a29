/*
 * Keeps an EditText formatted to a digit mask: after each user edit it strips non-digits,
 * reapplies the mask, and moves the cursor to the same digit position. An updating flag makes the
 * watcher ignore the callbacks that its own setText causes.
 */
package ru.obvonex.tabletpos.ui.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.evotor.utils.NumberUtils;

import org.apache.commons.lang3.StringUtils;

public class MaskTextWatcher implements TextWatcher {
    private final String mask;
    private final EditText editText;
    private boolean updating;

    public MaskTextWatcher(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    private String previousText;
    private int cursorStart;
    private int changeLength;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!updating) {
            // In onTextChanged the sequence already holds the edited text, and start plus count
            // marks where the inserted characters end.
            previousText = s.toString();
            cursorStart = start;
            changeLength = count;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!updating && previousText != null) {
            updating = true;

            int changeEnd = cursorStart + changeLength;
            int cursorPosition = changeEnd;
            String currentText = s.toString();
            char[] arr = previousText.toCharArray();
            // position among digits only
            for (int i = 0; i < changeEnd && i < arr.length; ++i) {
                if (!Character.isDigit(arr[i])) {
                    cursorPosition--;
                }
            }

            currentText = StringUtils.removePattern(currentText, "[\\D]");
            currentText = NumberUtils.applyMask(currentText, mask);
            editText.setText(currentText);
            currentText = editText.getText().toString();
            arr = currentText.toCharArray();
            // Maps the digit index back: each non-digit before the cursor pushes it one step
            // right, so if the masked text is "+7 (9", the value 2 grows to 5, just after the 9.
            for (int i = 0; i < arr.length; i++) {
                if (i < cursorPosition && !Character.isDigit(arr[i])) {
                    cursorPosition++;
                }
            }
            editText.setSelection(cursorPosition);
            updating = false;
        }
    }
}
