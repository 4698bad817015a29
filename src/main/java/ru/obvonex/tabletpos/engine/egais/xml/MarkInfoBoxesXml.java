/*
 * Converts between CommonV3 "boxpos" elements and StringListDto objects, each holding a box number
 * and the amc codes packed in it. Reading goes three levels deep: readMarkInfoBoxes finds each
 * boxpos, readMarkInfoBox takes its boxnumber and amclist children, and readAmcList collects the
 * codes. writeMarkInfoBoxes rebuilds the same nesting under a parent node with the "ce" prefix.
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
import ru.obvonex.tabletpos.engine.egais.dto.StringListDto;

public final class MarkInfoBoxesXml {

    public static final MarkInfoBoxesXml INSTANCE = new MarkInfoBoxesXml();

    private MarkInfoBoxesXml() {
    }

    /**
     * The parser must be on the enclosing start tag. Boxes come back in document order, and a
     * container with no boxpos children gives an empty list.
     */
    public final List<StringListDto> readMarkInfoBoxes(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");
        List<StringListDto> markInfoBoxes = new ArrayList();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/CommonV3")) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "boxpos":
                            markInfoBoxes.add(readMarkInfoBox(parser));
                            continue;
                    }
                }
                XmlUtils.skipSubTree(parser);
            }
        }
        return markInfoBoxes;
    }

    /**
     * Neither child is required, so the result can carry a null box number or a null code list.
     */
    private final StringListDto readMarkInfoBox(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String boxNumber = null;
        List<String> amcList = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/CommonV3")) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "boxnumber":
                            boxNumber = XmlUtils.readText(parser);
                            break;
                        // Several amclist elements in one box are merged into one list. The list
                        // is only created when the first amclist appears, so a box without one
                        // keeps null rather than an empty list.
                        case "amclist":
                            if (amcList == null) {
                                amcList = new ArrayList();
                            }
                            amcList.addAll(readAmcList(parser));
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

        // For example, a boxpos holding boxnumber "B1" and two amclist elements with two codes
        // each gives a DTO with code "B1" and four values.
        return new StringListDto(boxNumber, amcList);
    }

    /**
     * Reads the amc children of one amclist. Non-amc children and children in other namespaces are
     * skipped.
     */
    private final List<String> readAmcList(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<String> amcs = new ArrayList();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/CommonV3")) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "amc":
                            String amc = XmlUtils.readText(parser);
                            // A null text from an amc element fails the whole parse instead of
                            // leaving a gap in the list.
                            if (amc != null) {
                                amcs.add(amc);
                            } else {
                                throw new XmlParseException();
                            }
                            continue;
                    }
                }
                XmlUtils.skipSubTree(parser);
            }
        }
        return amcs;
    }

    /**
     * Writes one ce:boxpos per DTO, in list order, and appends it to parentNode.
     */
    public final void writeMarkInfoBoxes(Document document,
                                         Node xmlnsNode,
                                         Node parentNode,
                                         List<StringListDto> markInfoBoxesDto) {
        Intrinsics.checkParameterIsNotNull(document, "document");
        Intrinsics.checkParameterIsNotNull(xmlnsNode, "xmlnsNode");
        Intrinsics.checkParameterIsNotNull(parentNode, "parentNode");
        Intrinsics.checkParameterIsNotNull(markInfoBoxesDto, "markInfoBoxesDto");

        for (StringListDto box: markInfoBoxesDto) {
            Node boxNode = XmlUtils.createElementNs(document, xmlnsNode, "http://fsrar.ru/WEGAIS/CommonV3", "ce", "boxpos");

            String boxNumber = box.getCode();
            // A null box number is simply left out, matching the reader, which accepts a box
            // without boxnumber.
            if (boxNumber != null) {
                XmlUtils.appendTextElement(document, xmlnsNode, boxNode, "http://fsrar.ru/WEGAIS/CommonV3", "ce", "boxnumber", boxNumber);
            }

            List<String> amcList = box.getValues();
            // A null code list writes no amclist element, while an empty list writes an empty one.
            // On reading back these become null and an empty list again.
            if (amcList != null) {
                Node amcListNode = XmlUtils.createElementNs(document, xmlnsNode, "http://fsrar.ru/WEGAIS/CommonV3", "ce", "amclist");
                for (String amc: amcList) {
                    XmlUtils.appendTextElement(document, xmlnsNode, amcListNode, "http://fsrar.ru/WEGAIS/CommonV3", "ce", "amc", amc);
                }
                // The amc elements are added to amclistNode before it is attached to boxNode, and
                // boxNode is only appended to the parent once it is complete.
                boxNode.appendChild(amcListNode);
            }

            parentNode.appendChild(boxNode);
        }
    }

}
