/*
 * Static helpers that turn dates, money and quantities into text fields, escape free text around
 * the semicolon separator, and parse decimals written with any decimal mark. Text from escape
 * reads back through unescape, though carriage returns come back as plain line feeds.
 */
package ru.obvonex.tabletpos.engine.exchange.format;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.engine.exchange.DecimalSeparator;

import org.apache.commons.lang3.time.DateFormatUtils;

public abstract class FieldFormatter {

    public static char getSeparator() {
        return ';';
    }

  public static String formatDate(Date d, String format) {
    return DateFormatUtils.format(d, format, Locale.US);
  }

  public static String formatTime(Date d) {
    return DateUtils.formatDate(d, "HH:mm:ss");
  }

  public static String formatDateTime(Date d, String format) {
    return formatDate(d, format) + " " + formatTime(d);
  }

  // Replaces the field separator and line breaks with placeholder characters.
  public static String escape(String src) {
    // CRLF is replaced before lone CR and LF so a Windows line break becomes one placeholder, not
    // two.
    return src.replace(';', '\u00a4').
      replace("\r\n", "\u00a6").
      replace('\n', '\u00a6').
      replace('\r', '\u00a6');
  }

  public static String formatMoney(BigDecimal value, DecimalSeparator separator) {
    // Locale.US gives a dot point with no grouping, which the regex then swaps for the separator's
    // value; 12.345 rounds to 12.35.
    return String.format(Locale.US, "%.2f", value).replaceAll("[^\\d\\+\\-]", separator.getValue());
  }

  public static String formatQuantity(BigDecimal value, DecimalSeparator separator) {
    return String.format(Locale.US, "%.3f", value).replaceAll("[^\\d\\+\\-]", separator.getValue());
  }

  public static String unescape(String src) {
    if (src == null) {
      return "";
    } else {
      return src.replace('\u00a4', ';').replace("\u00a6", "\n");
    }
  }

  // Any non-digit, non-sign character is treated as the decimal point; returns null if unparsable.
  public static BigDecimal parseDecimal(String value) {
    BigDecimal result = null;
    try {
      // For example, 1,5 becomes 1.5, but 1.234,5 becomes 1.234.5 and yields null.
      result = new BigDecimal(value.replaceAll("[^\\d\\+\\-]", "."));
    } catch (NumberFormatException ignore) {}
    return result;
  }
}
