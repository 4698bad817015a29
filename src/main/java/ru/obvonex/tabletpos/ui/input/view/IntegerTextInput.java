/*
 * Edits an integer of at most six characters key by key, the same way the decimal input does but
 * without dot handling. Each result must parse as an int or the keystroke is dropped. getValue and
 * getText treat empty text as zero.
 */
package ru.obvonex.tabletpos.ui.input.view;

import android.view.KeyEvent;
import android.widget.TextView;

import ru.evotor.utils.AbbreviationUtils;

public class IntegerTextInput extends TextInputBase
{
	public IntegerTextInput(TextView view) 
	{
		super(view);
	}

	public void handleKey(KeyEvent event) 
	{
		String newText;
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
		{
			if (!"".equals(text)) 
			{
				newText = text.substring(0, text.length() - 1);
				dirty = true;
			}
			else
			{
				newText = "";
			}
		}
		else
		{
			// Until the first edit, a typed character replaces the whole text instead of appending
			// to it.
			newText = (dirty ? text : "") + (char) event.getUnicodeChar();
			dirty = true;
		}
		
		newText = AbbreviationUtils.stripLeadingZeros(newText);
		if (isValid(newText))
		{
			text = newText;
		}	
	}
	
	public int getValue()
	{
		return "".equals(text) ? 0 : Integer.parseInt(text);
	}
	
	public String getText()
	{
		return "".equals(text) ? "0" : text;
	}	
	
	private boolean isValid(String newText)
	{
		boolean valid = true;
		
		if (!"".equals(newText))
		{
			// The six-character cap keeps any text accepted here far below the int limit, so
			// getValue cannot overflow on it. A non-digit key fails the parse below and is
			// rejected.
			if (newText.length() > 6)
			{
				valid = false;
			}
			else
			{
				try
				{
					Integer.parseInt(newText);
				}
				catch (NumberFormatException ex)
				{
					valid = false;
				}
			}
		}
		
		return valid;
	}
}
