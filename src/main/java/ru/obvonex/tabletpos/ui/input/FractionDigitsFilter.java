package ru.obvonex.tabletpos.ui.input;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit when the text it would produce has more than fractionDigits characters after the
 * first dot. Text without a dot always passes.
 */
public class FractionDigitsFilter implements InputFilter
{
	private int fractionDigits;
	
    /** @param fractionDigits the maximum number of digits allowed after the dot **/
    public FractionDigitsFilter(int fractionDigits)
    {
        this.fractionDigits = fractionDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
    	String newSource = source.subSequence(start, end).toString();
    	String newDest = dest.subSequence(0, dstart).toString() + newSource + dest.subSequence(dend, dest.length()).toString();
        int indexOfDot = newDest.indexOf(".");

        // reject the change if it leaves more digits after the dot than allowed
        boolean isValid = true;
        if (indexOfDot != -1) {
            // For example, with fractionDigits 2, "12.345" has length 6, which is more than 2 + 2
            // + 1 = 5, so it is rejected.
            isValid = newDest.length() <= indexOfDot + fractionDigits + 1;
        }
        	
        // Returning null keeps the edit unchanged. Returning "" drops the inserted text.
        return isValid ? null : "";
    }
}
