/*
 * Edits a decimal number key by key, holding the typed string in text. A keystroke is rejected if
 * its result has more fraction digits than scale or exceeds maxValue. Subclasses supply format,
 * which is used for the initial value, for setValue and when the view loses focus; on focus loss
 * the typed text is reparsed through getDecimal and reformatted. Keys arrive through
 * TextInputBase.onKey, which calls handleKey and then refresh to push getText to the view.
 */
package ru.obvonex.tabletpos.ui.input.view;

import android.view.KeyEvent;
import android.widget.TextView;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.AbbreviationUtils;
import ru.evotor.utils.NumberUtils;

/** Base for decimal number input bound to a TextView and driven by key events. */
public abstract class DecimalTextInputBase extends TextInputBase 
{
	protected BigDecimal maxValue = null;
	protected int scale;
	
	public DecimalTextInputBase(TextView view, BigDecimal value, BigDecimal maxValue, int scale)
	{
		super(view);
		
		this.maxValue = maxValue;
		this.scale = scale;
		this.text = format(value);
		
		callback = new FocusLostListener() {
			@Override
			public void onFocusLost() {
				TextView view = getView(); 
				if (view != null) 
				{
					view.setText(format(getDecimal()));
				}
			}
		};
	}

	public void handleKey(KeyEvent event)
	{
		String newText;
		
		// Delete removes the last character. On empty text it leaves the text empty and does not
		// mark the input dirty.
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
			// While dirty is false, the first typed character replaces the whole text instead of
			// appending to it, so typing over a freshly shown value starts from scratch.
			newText = (dirty ? text : "") + (char) event.getUnicodeChar();
			dirty = true;
			
			// A lone dot becomes "0.", so pressing "." on a clean field shows "0." rather than
			// ".".
			if (".".equals(newText))
			{
				newText = "0.";
			}
		}
		
		newText = AbbreviationUtils.stripLeadingZeros(newText);
		newText = MoneyFormatter.formatGroupedNumber(newText);
		// An invalid result is discarded and text keeps its old value, even though dirty has
		// already been set.
		if (isValid(newText))
		{
			text = newText;
		}		
	}
	
	protected boolean isValid(String newText)
	{
		boolean valid = true;
		
		if (!"".equals(newText))
		{
			int dotPos = newText.indexOf(String.valueOf('.'));
			if (dotPos != -1)
			{
				// Scale 0 forbids any dot. With scale 2, "12.345" has its dot at index 2 and
				// length 6, which is more than 2+1+2=5, so it is rejected.
				if (scale == 0)
				{
					return false;
				}
				if (newText.length() > dotPos + 1 + scale)
				{
					return false;
				}
			}
			
			BigDecimal parsedDouble = NumberUtils.parseDecimal(newText);
			if (maxValue != null && parsedDouble.compareTo(maxValue) > 0) 
			{
				valid = false;
			}
		}
		
		return valid;
	}
	
	public String getText()
	{
		// Empty text is shown as "0".
		return "".equals(text) ? "0" : text;
	}
	
	public BigDecimal getDecimal()
	{
		return NumberUtils.parseDecimal(text);
	}
	
	public void setValue(BigDecimal value)
	{
		text = format(value);
		refresh();
	}
	
	protected abstract String format(BigDecimal value);
	
	public void setScale(int scale)
	{
		this.scale = scale;
	}
}
