// Stand-in for ru.evotor.utils.KeyboardUtils (vendor utility library, not served by any registry):
// keyboard, comparison, INN and raw-resource helpers the app calls.
package ru.evotor.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Objects;

public class KeyboardUtils {
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** An INN: 10 digits (organisation) or 12 (person) whose check digits agree. */
    public static boolean isValidInn(String inn) {
        if (inn == null || !inn.matches("\\d{10}|\\d{12}")) {
            return false;
        }
        if (inn.length() == 10) {
            return innDigit(inn, new int[] {2, 4, 10, 3, 5, 9, 4, 6, 8}) == inn.charAt(9) - '0';
        }
        return innDigit(inn, new int[] {7, 2, 4, 10, 3, 5, 9, 4, 6, 8}) == inn.charAt(10) - '0'
                && innDigit(inn, new int[] {3, 7, 2, 4, 10, 3, 5, 9, 4, 6, 8}) == inn.charAt(11) - '0';
    }

    private static int innDigit(String inn, int[] weights) {
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += weights[i] * (inn.charAt(i) - '0');
        }
        return sum % 11 % 10;
    }

    public static String readRawResource(Context context, int resId) {
        return ResourceReader.readRawText(context, resId);
    }
}
