package com.obvonex.drivers.fptr.settings;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the result parses as an integer within the bounds. The bounds may be
 * given in either order.
 */
public class InputFilterMinMax implements InputFilter {
	private int min, max;

	public InputFilterMinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@SuppressWarnings("unused")
	public InputFilterMinMax(String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			StringBuilder sb = new StringBuilder();
			// The candidate is the current text with the new input put in place of the replaced
			// range. For example, "12" plus "3" at the end is checked as 123.
			sb.append(dest.subSequence(0, dstart)).append(source.subSequence(start, end))
					.append(dest.subSequence(dend, dest.length()));
			int input = Integer.parseInt(sb.toString());
			if (isInRange(min, max, input))
				return null;
		} catch (NumberFormatException nfe) {
		}
		// Returning "" drops the input, and null keeps it. Non-numeric or overflowing text is
		// dropped.
		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}
}
