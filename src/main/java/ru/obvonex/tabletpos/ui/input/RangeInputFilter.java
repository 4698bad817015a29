/*
 * Accepts an edit only if the whole resulting text parses as a decimal that NumberUtils.isInRange
 * places between min and max. Returning null keeps the edit and returning "" drops it. For
 * example, with range 0..100 and text "10", typing "5" gives "105", which is rejected.
 */
package ru.obvonex.tabletpos.ui.input;

import android.text.InputFilter;
import android.text.Spanned;

import java.math.BigDecimal;

import ru.evotor.utils.NumberUtils;

public class RangeInputFilter implements InputFilter 
{
	private BigDecimal min, max;

	public RangeInputFilter(BigDecimal min, BigDecimal max)
	{
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
	{
		try {
			String newSource = source.subSequence(start, end).toString();
			// Rebuilds the text as it would read after the edit: the part before dstart, then the
			// inserted characters, then the part after dend.
			String newDest = dest.subSequence(0, dstart).toString() + newSource + dest.subSequence(dend, dest.length()).toString();
			BigDecimal input = NumberUtils.parseDecimal(newDest);
			if (NumberUtils.isInRange(min, max, input)) return null;
		} 
		catch (NumberFormatException nfe) 
		{ 
			// unparsable input falls through and is rejected
		}
	
		return "";
	}
}
