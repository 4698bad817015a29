/*
 * Parses a reply that pairs a client organisation with the date of its version. parse reads the
 * VersionDate text and the Client element from the ReplyClientVersion namespace, the Client
 * through ClientRefV2Xml, and returns both in a DatedClientDto. The date is mandatory and the
 * client is not.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.DatedClientDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import kotlin.jvm.internal.Intrinsics;

public final class ReplyClientVersionMapper {
    public static final ReplyClientVersionMapper INSTANCE = new ReplyClientVersionMapper();

    private ReplyClientVersionMapper() {
    }

    public final DatedClientDto parse(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        Date versionDate = null;
        OrgInfoDto client = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && Intrinsics.areEqual((Object) parser.getNamespace(), (Object)"http://fsrar.ru/WEGAIS/ReplyClientVersion")) {
                String name = parser.getName();
                // a tag without a name is skipped like an unknown one
                switch (name == null ? "" : name) {
                    case "VersionDate": {
                        try {
                            // The text must match the pattern year-month-day, a literal T, then
                            // hours, minutes and seconds on a 24-hour clock; the pattern has no
                            // zone field. Any other layout makes DateUtils throw ParseException.
                            // That exception is wrapped in XmlParseException, so callers see a
                            // single failure type.
                            versionDate = DateUtils.parseDate(
                                    XmlUtils.readText(parser),
                                    Locale.US,
                                    "yyyy-MM-dd'T'HH:mm:ss");
                        } catch (ParseException e) {
                            throw new XmlParseException(e);
                        }
                        break;
                    }

                    case "Client": {
                        client = ClientRefV2Xml.INSTANCE.read(parser);
                        break;
                    }
                    default:
                        XmlUtils.skipSubTree(parser);
                }
            }
        }
        // client may still be null here when no Client element appeared; only a missing
        // VersionDate is rejected.
        if (versionDate == null)
            throw new XmlParseException();

        return new DatedClientDto(versionDate, client);
    }
}
