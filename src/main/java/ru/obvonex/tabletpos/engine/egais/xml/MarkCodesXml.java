/*
 * Reads and writes plain "MarkCode" elements. Unlike the CommonV3 readers, it matches children by
 * local name only and writes elements with no namespace.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.common.XmlUtils;

public final class MarkCodesXml {

    public static final MarkCodesXml INSTANCE = new MarkCodesXml();

    private MarkCodesXml() {
    }

    public final List<String> readMarkCodes(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");
        List<String> markCodes = new ArrayList();
        // The loop ends at the enclosing element's end tag, so each MarkCode must be consumed
        // through its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // No namespace check here, so a MarkCode child in any namespace, or in none, is
                // accepted.
                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "MarkCode":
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

    public final void writeMarkCodes(Document document,
                                      Node parentNode,
                                      List<String> markCodes) {
        Intrinsics.checkParameterIsNotNull(document, "document");
        Intrinsics.checkParameterIsNotNull(parentNode, "parentNode");
        Intrinsics.checkParameterIsNotNull(markCodes, "markCodes");

        for (String markCode: markCodes) {
            // createElement builds a non-namespaced element, so the output carries no prefix. One
            // element per code is appended in list order.
            Element node = document.createElement("MarkCode");
            Intrinsics.checkExpressionValueIsNotNull(node, "node");
            node.setTextContent(markCode);
            parentNode.appendChild(node);
        }
    }

}
