/*
 * Checks the phone formatter of the registration screen on its own, feeding Editable text instead
 * of an input field. PhoneFormatWatcher rewrites the text in place on afterTextChanged.
 * PhoneNumberFormatter reports which country mask fits, whether the text is complete, and which
 * phone code goes with a SIM country. The ids R.id.country_ru and R.id.country_kg come from the
 * formatter library's own R and limit which masks are tried.
 */
package ru.obvonex.tabletpos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.ixvimex.phoneformatter.PhoneFormatWatcher;
import ru.ixvimex.phoneformatter.PhoneNumberFormatter;
import ru.ixvimex.phoneformatter.R;

/**
 * Registration rules: the phone field of the registration screen is masked by country, and only a full
 * number of Russia or Kyrgyzstan is sent.
 */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class PhoneFormatTest {

    /**
     * Built from the application context for each test instance.
     */
    private final PhoneNumberFormatter formatter = PhoneNumberFormatter.Factory.create(RuntimeEnvironment.getApplication());

    @Test
    public void typedDigitsAreMaskedAndCheckedByCountry() {
        Editable text = new SpannableStringBuilder();
        text.append("+7912345");
        // The watcher applies only the masks of the two country ids passed.
        PhoneFormatWatcher watcher = new PhoneFormatWatcher(RuntimeEnvironment.getApplication(), R.id.country_ru, R.id.country_kg);
        watcher.afterTextChanged(text);
        // A partial number is masked as far as its digits go, but isValid stays false until it is
        // complete.
        assertEquals("+7 (912) 345", text.toString());
        assertFalse(formatter.isValid(text.toString(), R.id.country_ru, R.id.country_kg));

        // Four more digits complete the Russian mask. The watcher has to run again after each
        // change.
        text.append("6789");
        watcher.afterTextChanged(text);
        assertEquals("+7 (912) 345-67-89", text.toString());
        assertTrue(formatter.isFormatted(text.toString(), R.id.country_ru));
        assertTrue(formatter.isValid(text.toString(), R.id.country_ru, R.id.country_kg));

        Editable kg = new SpannableStringBuilder("996555123456");
        // Without a leading plus, the digits still match the Kyrgyz code. format returns the
        // matching country id and rewrites the text with a plus and that mask.
        assertEquals(Integer.valueOf(R.id.country_kg), formatter.format(kg, new int[] {R.id.country_ru, R.id.country_kg}));
        assertEquals("+996 (555) 123-456", kg.toString());

        Editable other = new SpannableStringBuilder("+380501234567");
        // A number with neither country's code gives null and stays invalid.
        assertNull(formatter.format(other, new int[] {R.id.country_ru, R.id.country_kg}));
        assertFalse(formatter.isValid(other.toString(), R.id.country_ru, R.id.country_kg));
        // Too many digits for the Russian mask.
        assertFalse(formatter.isValid("+7 (912) 345-67-890", R.id.country_ru, R.id.country_kg));
    }

    @Test
    public void theCountryCodeComesFromTheSimCountry() {
        // The SIM country code gives a phone code only among the countries passed. 437 gives 996
        // when both are allowed, but null when only country_ru is passed. An unknown 0 gives null.
        assertEquals("7", formatter.getCountryCode("250", R.id.country_ru, R.id.country_kg));
        assertEquals("996", formatter.getCountryCode("437", R.id.country_ru, R.id.country_kg));
        assertNull(formatter.getCountryCode("437", R.id.country_ru));
        assertNull(formatter.getCountryCode("0", R.id.country_ru, R.id.country_kg));
    }
}
