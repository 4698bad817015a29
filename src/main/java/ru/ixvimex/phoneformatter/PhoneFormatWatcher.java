/*
 * Formats phone input as it is typed: after each edit, the editable text and a copy of the allowed
 * country ids go to the formatter, which may rewrite the text in place and returns the detected
 * country or null. The outcome then goes to an optional listener, along with whether the text
 * counts as formatted for that country. The formatting flag makes nested calls, caused by the
 * formatter's own edits, return without work.
 */
package ru.ixvimex.phoneformatter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Arrays;

public final class PhoneFormatWatcher implements TextWatcher {
    public interface FormatListener {

        void onCountryNotDetected();


        void onCountryDetected(int country, boolean formatted);
    }

    private final PhoneNumberFormatter formatter;
    private FormatListener listener;
    private final int[] countries;
    // Guards against re-entry while the formatter edits the text itself.
    private boolean formatting;

    public PhoneFormatWatcher(Context context, int... possibleCountries) {
        // The varargs array is kept as passed, not copied.
        this.countries = possibleCountries;
        this.formatter = PhoneNumberFormatter.Factory.create(context);
    }

    public void setFormatListener(FormatListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (!this.formatting) {
            this.formatting = true;
            int[] countryIds = this.countries;
            // The formatter gets a fresh copy on each call, so it can never change the stored
            // array.
            Integer country = this.formatter.format(s, Arrays.copyOf(countryIds, countryIds.length));
            // The flag is cleared before the listener runs, so edits the listener makes are
            // formatted in turn.
            this.formatting = false;
            FormatListener formatListener = this.listener;
            if (formatListener != null) {
                if (country != null) {
                    int intValue = country.intValue();
                    formatListener.onCountryDetected(intValue, this.formatter.isFormatted(s.toString(), intValue));
                } else {
                    formatListener.onCountryNotDetected();
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
