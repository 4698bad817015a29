/*
 * Reads a license from an XML pull stream by collecting known element texts into a private
 * BaseLicense subclass, then validates and returns it when the licInfo element closes. Tags are
 * matched by name anywhere in the document, regardless of nesting, and unknown tags are skipped.
 */
package ru.obvonex.tabletpos.licensing.xml.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.obvonex.tabletpos.licensing.LicenseException;
import ru.obvonex.tabletpos.licensing.model.BaseLicense;
import ru.obvonex.tabletpos.licensing.model.License;
import ru.evotor.utils.NumberUtils;

/**
 * Для парсинга xml ключей
 *
 */

public class XmlLicenseParser implements LicenseParser {
    @Override
    public License parse(XmlPullParser parser) throws XmlPullParserException, IOException, LicenseException {
        ParsedLicense license = new ParsedLicense();
        String value;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equals("userId")) {
                        license.userId = parser.nextText();
                    } else if (name.equals("userName")) {
                        license.userName = parser.nextText();
                    } else if (name.equals("date")) {
                        license.date = parser.nextText();
                    } else if (name.equals("deviceID")) {
                        license.setDeviceId(parser.nextText());
                    } else if (name.equals("productID")) {
                        value = parser.nextText().trim();
                        // Each productID text is trimmed and parsed with -1 as the second
                        // argument, the same id that validate rejects. Repeated ids collapse into
                        // one because the ids live in a set.
                        license.addProductId(NumberUtils.parseInt(value, -1));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equals("licInfo")) {
                        // Validation runs here, so a missing deviceID or productID throws
                        // LicenseException instead of returning a partial license.
                        license.validate();
                        return license;
                    }
            }
        }
        // Reached only when END_DOCUMENT arrives without a closing licInfo tag.
        return null;
    }

    private static class ParsedLicense extends BaseLicense {
        private String userId;
        private String userName;
        private String date;

        private void setDeviceId(String deviceId) {
            licenseKey = deviceId;
        }

        private void addProductId(Integer productId) {
            productIds.add(productId);
        }
    }
}
