package ru.ixvimex.phoneformatter;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.Editable;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Formats phone numbers by the country masks of res/xml/phone_formats.xml (each 'd' of a mask is
 * one digit). The country is the first of the possible ones whose calling code starts the digits.
 */
public final class PhoneNumberFormatter {

    private static final class Format {
        int country;
        String code;
        String mcc;
        String mask;
    }

    private final List<Format> formats = new ArrayList<>();

    private PhoneNumberFormatter(Context context) {
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.phone_formats)) {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "format".equals(parser.getName())) {
                    Format format = new Format();
                    format.country = parser.getAttributeResourceValue(null, "country", 0);
                    format.code = parser.getAttributeValue(null, "code");
                    format.mcc = parser.getAttributeValue(null, "mcc");
                    format.mask = parser.getAttributeValue(null, "mask");
                    formats.add(format);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("phone_formats", e);
        }
    }

    public static final class Factory {
        public static PhoneNumberFormatter create(Context context) {
            return new PhoneNumberFormatter(context);
        }
    }

    private Format find(int country) {
        for (Format format : formats) {
            if (format.country == country) {
                return format;
            }
        }
        return null;
    }

    private Format detect(String digits, int... countries) {
        for (int country : countries) {
            Format format = find(country);
            if (format != null && digits.startsWith(format.code)) {
                return format;
            }
        }
        return null;
    }

    /** The text put into the mask, cut after the last digit given; null when it has too many digits. */
    private static String applyMask(String digits, String mask) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            sb.append(mask.charAt(i) == 'd' ? digits.charAt(next++) : mask.charAt(i));
        }
        return next < digits.length() ? null : sb.toString();
    }

    /** Formats the text in place for the detected country; the country id, or null when none fits. */
    public Integer format(Editable text, int[] countries) {
        String digits = text.toString().replaceAll("\\D", "");
        Format format = detect(digits, countries);
        if (format == null) {
            return null;
        }
        String formatted = applyMask(digits, format.mask);
        if (formatted != null && !formatted.equals(text.toString())) {
            text.replace(0, text.length(), formatted);
        }
        return format.country;
    }

    /** Whether the text is the full number of the country, in its mask. */
    public boolean isFormatted(String text, int country) {
        Format format = find(country);
        return format != null && text.length() == format.mask.length()
                && text.equals(applyMask(text.replaceAll("\\D", ""), format.mask));
    }

    /** The calling code of the possible country whose MCC this is, or null. */
    public String getCountryCode(String mcc, int... countries) {
        for (int country : countries) {
            Format format = find(country);
            if (format != null && format.mcc.equals(mcc)) {
                return format.code;
            }
        }
        return null;
    }

    /** Whether the text holds a full number of one of the possible countries. */
    public boolean isValid(String text, int... countries) {
        String digits = text.replaceAll("\\D", "");
        Format format = detect(digits, countries);
        return format != null && digits.length() == format.mask.replaceAll("[^d]", "").length();
    }
}
