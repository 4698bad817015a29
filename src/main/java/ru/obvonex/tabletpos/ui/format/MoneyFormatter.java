package ru.obvonex.tabletpos.ui.format;

import android.content.Context;
import android.util.Log;

import com.yandex.metrica.YandexMetrica;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;

public class MoneyFormatter {

    private static DecimalFormatSymbols symbols;

    static {
        // The separators are fixed to '.' and space whatever the device locale is. If this setup
        // throws, symbols stays null.
        try {
            symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(' ');
        } catch (Throwable ignored) {
        }
    }

    /**
     * Форматировать число с разделителем разрядов (числа тысяч).
     */
    public static String formatGroupedNumber(String input) {
        String input2 = StringUtils.remove(input, ' ');
        String decimals = StringUtils.substringAfter(input2, String.valueOf('.'));
        String whole = StringUtils.substringBefore(input2, String.valueOf('.'));
        StringBuilder sb = new StringBuilder();
        if (!whole.isEmpty()) {
            // An empty integer part is skipped, since new BigDecimal("") would throw. A
            // non-numeric one throws NumberFormatException.
            sb.append(createIntegerFormat(3).format(new BigDecimal(whole)));
        }
        // The point is kept whenever the input had one, even with no digits after it.
        if (input2.contains(String.valueOf('.'))) {
            sb.append('.');
        }
        sb.append(decimals);
        return sb.toString();
    }

    /**
     * Форматировать десятичное число с учетом разделителя разрядов.
     */
    public static String formatDecimal(BigDecimal value, int decimals) {
        return createFormat(3, decimals, false).format(value);
    }

    /**
     * Форматировать количество.
     */
    public static String formatAmount(BigDecimal value) {
        return formatDecimal(value, 3);
    }

    /**
     * Форматировать число ровно с тремя знаками после точки, без разделителя разрядов.
     */
    public static String formatFixedQuantity(BigDecimal value) {
        return createFormat(0, 3, true).format(value);
    }

    public static String formatPlainInteger(BigDecimal value) {
        return createFormat(0, 3, false).format(value);
    }

    /**
     * Преобразовать к целому числу.
     */
    public static String toIntegerString(BigDecimal number) {
        // intValue() drops the fraction, so 2.9 gives "2" and -2.9 gives "-2". Values outside int
        // range keep only their low 32 bits.
        return String.valueOf(number.intValue());
    }

    /**
     * Округлить до двух знаков после точки и отформатировать.
     */
    public static String formatTwoDecimals(BigDecimal number) {
        // Rounds half up before formatting, so 2.345 becomes 2.35. DecimalFormat's own default
        // HALF_EVEN would give 2.34.
        number = number.setScale(2, BigDecimal.ROUND_HALF_UP);
        return createFormat(0, 2, false).format(number);
    }

    /**
     * Денежная сумма.
     */
    public static String formatGroupedCents(BigDecimal value) {
        return createFormat(3, 2, true).format(value);
    }

    public static String formatGroupedOptionalCents(BigDecimal value) {
        return createFormat(0, 2, true).format(value);
    }

    public static String formatPlainCents(BigDecimal value) {
        return createFormat(0, 2, false).format(value);
    }

    public static String formatGroupedCentsAlt(BigDecimal value) {
        return createFormat(0, 2, true).format(value);
    }

    public static String formatGroupedCentsAltTwo(BigDecimal value) {
        return createFormat(0, 2, true).format(value);
    }

    public static String formatPlainQuantity(BigDecimal number) {
        return createFormat(0, 3, false).format(number);
    }

    public static String formatPlainQuantityAlt(BigDecimal number) {
        return createFormat(0, 3, false).format(number);
    }

    public static String formatPlainQuantityAltTwo(BigDecimal number) {
        return createFormat(0, 3, false).format(number);
    }

    public static String formatPlainQuantityAltThree(BigDecimal number) {
        return createFormat(0, 3, false).format(number);
    }

    public static String formatPlainQuantityAltFour(BigDecimal number) {
        return createFormat(0, 3, false).format(number);
    }

    /**
     * Дополнить число ведущими нулями до трёх знаков.
     */
    public static String formatPaddedNumber(long number) {
        // Pads only, never truncates: 7 gives "007", 1234 stays "1234", -5 gives "-05". Locale.US
        // keeps ASCII digits.
        return String.format(Locale.US, "%03d", number);
    }

    /**
     * Записать в журнал отладочную информация исключения вместе со стеком вызовов.
     */
    public static void logError(Throwable ex) {
        StringBuilder stk = new StringBuilder();
        stk.append("Message: ").append(ex.getMessage());
        // Only this throwable's own frames are written. Causes and suppressed exceptions are not
        // included.
        for (StackTraceElement s : ex.getStackTrace()) {
            stk.append("\n\tat ").append(s);
        }
        Log.e("TabletPOS", stk.toString());
    }

    /**
     * Взять список имен значений перечисления.
     */
    public static <T extends Enum<T>> List<String> enumNames(List<T> values) {
        List<String> list = new ArrayList<String>(values.size());
        for (T item : values) {
            // Uses name(), not toString(), and keeps the input order.
            list.add(item.name());
        }
        return list;
    }

    /**
     * Форматировщик числа вида #,##0.###.
     *
     * @param grouping       количество разрядов в группе, если больше 0, будет применен спецформат для цифрового разделения на разряды
     * @param decimals       сколько цифр после разделителя, если больше 0
     * @param fixedDecimals  строго указанное количество цифр после разделителя, дополненное нулями в конце; если false, количество цифр произвольно
     * @return форматировщик
     */
    private static DecimalFormat createFormat(int grouping, int decimals, boolean fixedDecimals) {
        StringBuilder sb = new StringBuilder();
        if (grouping > 0) {
            sb.append(',').append(StringUtils.repeat('#', grouping - 1));
        }
        sb.append('0');
        if (decimals > 0) {
            sb.append('.').append(StringUtils.repeat(fixedDecimals ? '0' : '#', decimals));
        }
        // Builds a new DecimalFormat on every call and shares the static symbols.
        return new DecimalFormat(sb.toString(), symbols);
    }

    /**
     * Форматировщик целых чисел с разбиением на разряды.
     */
    private static DecimalFormat createIntegerFormat(int grouping) {
        return createFormat(grouping, 0, false);
    }

    /**
     * Удалить из номера все символы, кроме цифр и знака +.
     */
    public static String stripNonPhoneChars(String number) {
        return StringUtils.removeAll(number, "[^\\+\\d]");
    }

    /**
     * Информационное сообщение.
     */
    public static void showInfoMessage(Context context, String text) {
        new InfoMessageDialog(context, text).show();
    }

    /**
     * Выделить сокращенный код маркировки.
     */
    public static String extractShortCode(String labelCode) {
        String result = null;
        // At least 19 characters are needed for substring(3, 19). Null or shorter input returns
        // null.
        if (labelCode != null && labelCode.length() >= 19) {
            // These 16 characters are read as base 36. Any character outside 0-9/a-z/A-Z throws
            // NumberFormatException.
            String portion = labelCode.substring(3, 3 + 16);
            result = StringUtils.leftPad(new BigInteger(portion, 36).toString(), 19, '0');
        }
        return result;
    }

    public static boolean isValidCode(String labelCode) {
        if (labelCode == null)
            return false;
        // matches() checks the whole string: exactly 68 uppercase Latin letters or digits.
        return labelCode.matches("[0-9A-Z]{68}");
    }

    public static void reportMetricaEvent(final Context context, final String eventName) {
        YandexMetrica.getReporter(context, "YOUR_METRICA_API_KEY").reportEvent(eventName);
    }

    public static void reportMetricaEventWithKey(final Context context, final String eventName, final String key) {
        Map<String, Object> params = new HashMap<>();
        // The key is sent with a null value.
        params.put(key, null);
        reportMetricaEventWithParams(context, eventName, params);
    }

    public static void reportMetricaEventWithParams(final Context context, final String eventName, final Map<String, Object> params) {
        YandexMetrica.getReporter(context, "YOUR_METRICA_API_KEY").reportEvent(eventName, params);
    }

    /**
     * Сформировать надпись, используемую в ячейке таблицы для отображения кода из справочника и его названия.
     */
    public static String formatCashierLabel(String name, String code, Context context) {
        // The code comes first, then the name. A null code prints "-". A null name prints "-"
        // without a context, or the "unknown" resource string with one.
        return String.format("%1$s|%2$s", code == null ? "-" : code, name == null ? context == null ? "-" : context.getResources().getString(R.string.unknown) : name);
    }
}
