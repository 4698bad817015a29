/*
 * Key-driven decimal editing without a bound view. It holds the typed string and accepts a key
 * only if the result has at most scale fraction digits and does not exceed maxValue; subclasses
 * format the values. Unlike the view-based decimal input, setValue clamps to maxValue and clears
 * dirty, and getDecimal returns zero for empty text.
 */
package ru.obvonex.tabletpos.ui.input2;

import android.view.KeyEvent;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.AbbreviationUtils;
import ru.evotor.utils.NumberUtils;

/** Base for decimal number input driven by key events. */
@Deprecated
public abstract class LegacyDecimalInput extends LegacyInputBase 
{
	protected String text;
	protected BigDecimal maxValue = null;
	protected int scale;
		
	public LegacyDecimalInput(BigDecimal value, BigDecimal maxValue, int scale)
	{
		this.maxValue = maxValue;
		this.scale = scale;
		
		this.text = format(value);
	}
	
	public void setValue(BigDecimal value)
	{
		// Values above maxValue are replaced by it, so setValue(150) with maxValue 100 formats
		// 100. A null maxValue leaves the value as given.
		value = maxValue != null && maxValue.compareTo(value) < 0 ? maxValue : value;
		text = format(value);
		// Clearing dirty makes the next typed character replace the newly set value.
		dirty = false;
	}
	
	public void handleKey(KeyEvent event)
	{
		String newText;
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
		{
			if (!text.isEmpty())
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
			// Until the first edit, a typed character replaces the whole text. A lone dot is then
			// widened to "0.".
			newText = (dirty ? text : "") + (char) event.getUnicodeChar();
			dirty = true;
			
			if (".".equals(newText))
			{
				newText = "0.";
			}
		}
		
		newText = AbbreviationUtils.stripLeadingZeros(newText);
		newText = MoneyFormatter.formatGroupedNumber(newText);
		
		if (isValid(newText))
		{
			text = newText;
		}
	}
	
	protected boolean isValid(String newText)
	{
		boolean valid = true;
		
		if (!newText.isEmpty())
		{
			int dotPos = newText.indexOf(String.valueOf('.'));
			if (dotPos != -1)
			{
				if (scale == 0)
				{
					return false;
				}
				// With scale 2, "1.234" has its dot at index 1 and length 5, which is more than
				// 1+1+2=4, so it is rejected.
				if (newText.length() > dotPos + 1 + scale)
				{
					return false;
				}
			}
			
			BigDecimal parsedDouble = NumberUtils.parseDecimal(newText);
			// Values above maxValue are rejected and the previous text stays.
			if (maxValue != null && parsedDouble.compareTo(maxValue) > 0) 
			{
				valid = false;
			}
		}
		
		return valid;
	}
	
	public String getText()
	{
		return text.isEmpty() ? "0" : text;
	}
	
	public BigDecimal getDecimal()
	{
		return text.isEmpty() ? BigDecimal.ZERO : NumberUtils.parseDecimal(text);
	}
	
	protected abstract String format(BigDecimal value);
}
