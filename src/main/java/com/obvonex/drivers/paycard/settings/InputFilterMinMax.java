package com.obvonex.drivers.paycard.settings;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An edit is accepted only if the resulting number falls between min and max.
 */
public class InputFilterMinMax implements InputFilter {
 
    private int min, max;
 
    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }
 
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }
 
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate is the current text with the edited range replaced by the new characters.
            // Text that does not parse as an int is rejected by returning an empty string.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            int input = Integer.parseInt(result);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }
 
    private boolean isInRange(int a, int b, int c) {
        // Bounds may come in either order, so (10, 1) accepts 1 through 10.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
