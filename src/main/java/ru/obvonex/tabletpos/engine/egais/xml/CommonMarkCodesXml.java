/*
 * Reads and writes lists of "amc" mark codes in the CommonV3 namespace. readMarkCodes gathers the
 * text of each amc child of the current element, and writeMarkCodes appends one prefixed ce:amc
 * element per code under a given parent.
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

public final class CommonMarkCodesXml {

    public static final CommonMarkCodesXml INSTANCE = new CommonMarkCodesXml();

    private CommonMarkCodesXml() {
    }

    /**
     * The parser must be on the enclosing start tag. Codes are returned in document order,
     * duplicates kept, and an element with no amc children yields an empty list.
     */
    public final List<String> readMarkCodes(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");
        List<String> markCodes = new ArrayList();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // Children outside CommonV3 are skipped, and so is a CommonV3 child with any name
                // other than amc.
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/CommonV3")) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "amc":
                            String markCode = XmlUtils.readText(parser);
                            Intrinsics.checkExpressionValueIsNotNull(markCode, "readText(parser)");
                            markCodes.add(markCode);
                            continue;
                    }
                }
                XmlUtils.skipSubTree(parser);
            }
        }
        return markCodes;
    }

    /**
     * xmlnsNode is passed to XmlUtils with each element, together with the CommonV3 URI and the
     * "ce" prefix. An empty list appends nothing.
     */
    public final void writeMarkCodes(Document document,
                                      Node xmlnsNode,
                                      Node parentNode,
                                      List<String> markCodes) {
        Intrinsics.checkParameterIsNotNull(document, "document");
        Intrinsics.checkParameterIsNotNull(xmlnsNode, "xmlnsNode");
        Intrinsics.checkParameterIsNotNull(parentNode, "parentNode");
        Intrinsics.checkParameterIsNotNull(markCodes, "markCodes");

        for (String markCode: markCodes) {
            XmlUtils.appendTextElement(document, xmlnsNode, parentNode, "http://fsrar.ru/WEGAIS/CommonV3", "ce", "amc", markCode);
        }
    }

}
