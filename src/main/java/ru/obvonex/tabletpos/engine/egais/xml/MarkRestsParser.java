/*
 * Reads a rests reply in the ReplyRestBCode namespace into a RestsDto that holds the rests date,
 * an Inform2RegId value and the mark codes gathered from every MarkInfo element. parse pulls
 * events from a parser that already sits on the enclosing start tag, and it returns when it
 * reaches that element's end tag. Children in any other namespace are skipped along with their
 * subtrees.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.RestsDto;

public final class MarkRestsParser {
    public static final MarkRestsParser INSTANCE = new MarkRestsParser();

    private MarkRestsParser() {}

    public RestsDto parse(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        Date myRestsDate = null;
        String myInformBRegId = null;
        ArrayList<String> myMarkCodes = new ArrayList<>();

        // Each child handler has to leave the parser on that child's own end tag. The next END_TAG
        // seen is then the enclosing element's, and it ends the loop.
        while (true) {
            int event = parser.next();

            if (event == XmlPullParser.END_TAG)
                break;
            if (event != XmlPullParser.START_TAG || !NAMESPACE.equals(parser.getNamespace())) {
                if (event == XmlPullParser.START_TAG)
                    XmlUtils.skipSubTree(parser);
                continue;
            }

            String name = parser.getName();
            if ("MarkInfo".equals(name)) {
                // Codes from several MarkInfo elements are appended in document order. If no
                // MarkInfo appears, the result holds an empty list, not null.
                myMarkCodes.addAll(CommonMarkCodesXml.INSTANCE.readMarkCodes(parser));
            } else if ("RestsDate".equals(name)) {
                try {
                    myRestsDate = DateParser.parseDate(XmlUtils.readText(parser));
                } catch (ParseException e) {
                    throw new XmlParseException(e);
                }
            } else if ("Inform2RegId".equals(name)) {
                myInformBRegId = XmlUtils.readText(parser);
            } else {
                XmlUtils.skipSubTree(parser);
            }
        }
        // The date and the Inform2RegId are both required. If either element is repeated, its last
        // value is kept.
        if (myRestsDate == null)
            throw new XmlParseException();
        if (myInformBRegId == null)
            throw new XmlParseException();

        return new RestsDto(
                myRestsDate,
                myInformBRegId,
                myMarkCodes);
    }

    private static final String NAMESPACE = "http://fsrar.ru/WEGAIS/ReplyRestBCode";
}
