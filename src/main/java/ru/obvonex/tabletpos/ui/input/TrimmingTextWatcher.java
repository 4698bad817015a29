/*
 * After each edit, trims whitespace and strips leading zeroes, then writes the result back to the
 * EditText.
 */
package ru.obvonex.tabletpos.ui.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.evotor.utils.AbbreviationUtils;

/**
 * Trims the input and strips leading zeroes from it.
 */
public class TrimmingTextWatcher implements TextWatcher 
{
	protected EditText editText;
	
	public TrimmingTextWatcher(EditText editText) 
	{
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
		String trimmed = s.toString().trim();
		String text = AbbreviationUtils.stripLeadingZeros(trimmed);
		
		// setText re-enters this watcher, so writing only on a difference lets the re-entered pass
		// end without another write once the text is stable.
		if (!text.equals(s.toString())) editText.setText(text);
	}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
}
