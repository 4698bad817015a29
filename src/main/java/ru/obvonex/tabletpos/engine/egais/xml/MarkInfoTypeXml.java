/*
 * Converts between a mark type with its ranges and a TypedRangesDto. On reading it accepts
 * elements in either the ProductRef or the ProductRef_v2 namespace, and each Range is handed to
 * ProductRefRangeMapper. On writing it always uses ProductRef with the "pref" prefix, first a Type
 * element and then a Ranges element holding one Range per period.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ActivePeriodDto;
import ru.obvonex.tabletpos.engine.egais.dto.TypedRangesDto;

public final class MarkInfoTypeXml {

    public static final MarkInfoTypeXml INSTANCE = new MarkInfoTypeXml();

    private MarkInfoTypeXml() {
    }

    /**
     * The parser must be on the enclosing start tag. A later duplicate Type or Ranges replaces the
     * earlier one.
     */
    public final TypedRangesDto readMarkInfoType(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");

        String type = null;
        List<ActivePeriodDto> ranges = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // The child is kept if its namespace is either of the two ProductRef URIs, and
                // skipped otherwise.
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef")
                        && !Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef_v2")) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "Type":
                            type = XmlUtils.readText(parser);
                            break;
                        case "Ranges":
                            ranges = readRanges(parser);
                            break;
                        default:
                            XmlUtils.skipSubTree(parser);
                            break;
                    }
                } else {
                    XmlUtils.skipSubTree(parser);
                }
            }
        }
        // Both Type and Ranges must be present. An empty Ranges element still passes, because
        // readRanges then returns an empty list rather than null.
        if (type == null) {
            throw new XmlParseException();
        }
        if (ranges == null) {
            throw new XmlParseException();
        }

        return new TypedRangesDto(type, ranges);
    }

    /**
     * Each Range child is parsed by ProductRefRangeMapper, which has to leave the parser on that
     * Range's end tag so that this loop goes on to the next sibling.
     */
    private final List<ActivePeriodDto> readRanges(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<ActivePeriodDto> ranges = new ArrayList();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef")
                        && !Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef_v2")) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "Range":
                            ranges.add(ProductRefRangeMapper.INSTANCE.parse(parser));
                            continue;
                    }
                }
                XmlUtils.skipSubTree(parser);
            }
        }
        return ranges;
    }

    /**
     * Output always uses the ProductRef namespace, even when the data was read from ProductRef_v2.
     */
    public final void writeMarkInfoType(Document document,
                                        Node xmlnsNode,
                                        Node parentNode,
                                        TypedRangesDto markInfoTypeDto) {
        Intrinsics.checkParameterIsNotNull(document, "document");
        Intrinsics.checkParameterIsNotNull(xmlnsNode, "xmlnsNode");
        Intrinsics.checkParameterIsNotNull(parentNode, "parentNode");
        Intrinsics.checkParameterIsNotNull(markInfoTypeDto, "markInfoTypeDto");

        // Type is written before Ranges, the same order the reader's elements usually take, though
        // the reader itself does not require it.
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, "http://fsrar.ru/WEGAIS/ProductRef", "pref", "Type", markInfoTypeDto.getType());

        Node rangesNode = XmlUtils.createElementNs(document, xmlnsNode, "http://fsrar.ru/WEGAIS/ProductRef", "pref", "Ranges");
        // Each Range node is filled by ProductRefRangeMapper before it is attached to rangesNode,
        // and rangesNode goes into the parent only after the loop, so an empty list still writes
        // an empty Ranges element.
        for (ActivePeriodDto activePeriod: markInfoTypeDto.getRanges()) {
            Node rangeNode = XmlUtils.createElementNs(document, xmlnsNode, "http://fsrar.ru/WEGAIS/ProductRef", "pref", "Range");
            Intrinsics.checkExpressionValueIsNotNull(rangeNode, "rangeNode");
            ProductRefRangeMapper.INSTANCE.write(document, xmlnsNode, rangeNode, activePeriod);
            rangesNode.appendChild(rangeNode);
        }
        parentNode.appendChild(rangesNode);
    }

}
