/*
 * Decodes the bytes as UTF-8 and walks them with Android's XmlPullParser to the first licInfo
 * start tag. It then hands the positioned parser to a version-specific parser that shares this
 * class's simple name. Only ver 1 is supported. Any other ver, a failed decode, and any XML or IO
 * error all become a LicenseException with INCORRECT_DATA.
 */
package ru.obvonex.tabletpos.licensing.container.parse;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.obvonex.tabletpos.licensing.LicenseError;
import ru.obvonex.tabletpos.licensing.LicenseException;
import ru.obvonex.tabletpos.licensing.model.License;
import ru.evotor.utils.NumberUtils;

/**
 * Десериализует лицензии из XML-формата
 */
public class XmlLicenseParser implements Parser {

    @Override
    public License parse(byte[] data) throws LicenseException {
        License license = null;
        String decrypted;

        try {
            decrypted = new String(data, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            // недоступно, UTF-8 всегда поддерживается
            throw new LicenseException(LicenseError.INCORRECT_DATA);
        }

        StringReader reader = null;

        try {
            reader = new StringReader(decrypted);

            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName returns the raw tag name including any
            // prefix, so licInfo is matched literally.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            parser.setInput(reader);

            ru.obvonex.tabletpos.licensing.xml.parser.XmlLicenseParser xmlLicenseParser = null;

            int eventType;

            // nextTag throws on non-whitespace text and on reaching the end of the document. A
            // document without licInfo therefore ends in the XmlPullParserException handler, not
            // by leaving the loop.
            while ((eventType = parser.nextTag()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();

                        // Tags before licInfo, such as an enclosing root, are passed over. Only
                        // the first licInfo is handled, because the method returns from inside the
                        // loop.
                        if (tagName.equals("licInfo")) {
                            String verStr = parser.getAttributeValue(null, "ver").trim();
                            final int ver = NumberUtils.parseInt(verStr, 0);

                            // Each call makes a new inner parser. A version without a case here is
                            // left null and rejected by the check below.
                            switch (ver) {
                                case 1:
                                    xmlLicenseParser = new ru.obvonex.tabletpos.licensing.xml.parser.XmlLicenseParser();
                                    break;
                                default:
                                    break;
                            }

                            if (xmlLicenseParser == null) {
                                throw new LicenseException(LicenseError.INCORRECT_DATA);
                            }

                            // The inner parser receives the pull parser positioned on the licInfo
                            // start tag and reads from there.
                            license = xmlLicenseParser.parse(parser);
                            return license;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            throw new LicenseException(LicenseError.INCORRECT_DATA);
        } catch (IOException e) {
            throw new LicenseException(LicenseError.INCORRECT_DATA);
        } finally {
            // The finally block closes the reader on the early return and on every thrown
            // exception.
            if (reader != null) {
                reader.close();
            }
        }

        return license;
    }
}
