/*
 * Reads and writes the four fields of an active period: Identity, Rank, Start and Last. parse
 * walks the children of the current element with a pull parser, accepting tags from either the
 * ProductRef namespace or its _v2 variant and skipping everything else, then builds an
 * ActivePeriodDto. write appends the same four fields as "pref"-prefixed text elements, always in
 * the namespace without the _v2 suffix. On reading, Rank, Start and Last are required while
 * Identity is optional.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ActivePeriodDto;

public final class ProductRefRangeMapper {
    public static final ProductRefRangeMapper INSTANCE = new ProductRefRangeMapper();

    private ProductRefRangeMapper() {
    }

    /**
     * Expects the parser on the start tag of the enclosing element. The loop ends at the first
     * END_TAG that next() returns, which is that element's end tag as long as readText or
     * skipSubTree consumes each child. A repeated child overwrites the earlier value, so with two
     * Rank elements the second one is kept.
     */
    public final ActivePeriodDto parse(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String identity = null;
        String rank = null;
        String start = null;
        String last = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && ((Intrinsics.areEqual((Object) parser.getNamespace(), (Object)"http://fsrar.ru/WEGAIS/ProductRef")
                            || Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/ProductRef_v2")))) {
                String name = parser.getName();
                // a tag without a name is ignored like an unknown one
                switch (name == null ? "" : name) {
                    case "Identity": {

                        identity = XmlUtils.readText(parser);
                        break;
                    }
                    case "Rank": {
                        rank = XmlUtils.readText(parser);
                        break;
                    }
                    case "Start": {
                        start = XmlUtils.readText(parser);
                        break;
                    }
                    case "Last": {
                        last = XmlUtils.readText(parser);
                        break;
                    }
                    default:
                        XmlUtils.skipSubTree(parser);
                        break;
                }
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                XmlUtils.skipSubTree(parser);
            }
        }

        // Identity is not checked and may reach the DTO as null; a missing Rank, Start or Last
        // each throws XmlParseException.
        if (rank == null)
            throw new XmlParseException();
        if (start == null)
            throw new XmlParseException();
        if (last == null)
            throw new XmlParseException();

        return new ActivePeriodDto(identity, rank, start, last);
    }

    /**
     * Fields are written in the fixed order Identity, Rank, Start, Last, whatever order they had
     * when read.
     */
    public final void write(final Document document, final Node xmlnsNode, final Node parentNode, final ActivePeriodDto rangeDto) {
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, "http://fsrar.ru/WEGAIS/ProductRef", "pref", "Identity", rangeDto.getIdentity());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, "http://fsrar.ru/WEGAIS/ProductRef", "pref", "Rank", rangeDto.getRank());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, "http://fsrar.ru/WEGAIS/ProductRef", "pref", "Start", rangeDto.getStart());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, "http://fsrar.ru/WEGAIS/ProductRef", "pref", "Last", rangeDto.getLast());
    }
}
