/*
 * Contract for reading one license from an XML pull parser. Malformed XML, I/O failures and
 * invalid license data surface as checked exceptions.
 */
package ru.obvonex.tabletpos.licensing.xml.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.obvonex.tabletpos.licensing.LicenseException;
import ru.obvonex.tabletpos.licensing.model.License;

public interface LicenseParser {
    License parse(XmlPullParser parser) throws XmlPullParserException, IOException, LicenseException;
}
