/*
 * Reads and writes the body of a write-off act in which one child element carries either a product
 * reference (InformF1) or an InformF2 block. Both jobs go through the shared INSTANCE and hand the
 * child's contents to ProductRefXml and InformF2Xml. parse collects the two parts into a PairDto
 * whose key is the InformF1 result and whose body is the InformF2 result. write emits at most one
 * of them, under the act namespace chosen by the API version.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.NameDto;
import ru.obvonex.tabletpos.engine.egais.dto.PairDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;

public final class ActWriteOffXml3 {
    public static final ActWriteOffXml3 INSTANCE = new ActWriteOffXml3();

    private ActWriteOffXml3() {
    }

    /**
     * Consumes the children of the current element until the first END_TAG that next() returns.
     * Each child reader and skipSubTree must consume a child's whole subtree, so that this END_TAG
     * belongs to the enclosing element. A part that is absent stays null. If a tag repeats, the
     * last occurrence wins.
     */
    public PairDto parse(XmlPullParser parser) throws XmlParseException, XmlPullParserException, IOException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");
        NameDto informF1Dto = null;
        ItemDto informF2Dto = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            int eventType = parser.getEventType();
            if (eventType == XmlPullParser.START_TAG) {
                // Only the three write-off namespaces, for v1, v2 and v3, are accepted. An element
                // in any other namespace is skipped whole, even if its local name is InformF1 or
                // InformF2.
                if (!(Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/ActWriteOff")
                    || Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/ActWriteOff_v2")
                    || Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/ActWriteOff_v3"))) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (name == null) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                switch (name) {
                    case "InformF1":
                        informF1Dto = ProductRefXml.INSTANCE.readProductRef(parser);
                        break;
                    case "InformF2":
                        informF2Dto = InformF2Xml.INSTANCE.readInformF2(parser);
                        break;
                    default:
                        XmlUtils.skipSubTree(parser);
                        break;
                }
            }
        }

        return new PairDto(informF1Dto, informF2Dto);
    }

    /**
     * The body takes priority over the key. When both are set, only InformF2 is written. When
     * neither is set, nothing is appended to parentNode. The new element is built completely
     * before it is attached to parentNode.
     */
    public void write(Document document, Node lastXmlnsNode, Node parentNode, PairDto informF1F2Dto, ApiVersion version) {
        Intrinsics.checkParameterIsNotNull(document, "document");
        Intrinsics.checkParameterIsNotNull(lastXmlnsNode, "xmlnsNode");
        Intrinsics.checkParameterIsNotNull(parentNode, "parentNode");
        Intrinsics.checkParameterIsNotNull(informF1F2Dto, "informF1F2Dto");
        Intrinsics.checkParameterIsNotNull(version, "version");

        String namespaceUri;

        // The version chooses only the namespace of the outer element, which always uses the
        // prefix awr. For example, V3 produces awr:InformF2 in the _v3 namespace.
        switch (version) {
            case V1:
                namespaceUri = "http://fsrar.ru/WEGAIS/ActWriteOff";
                break;
            case V2:
                namespaceUri = "http://fsrar.ru/WEGAIS/ActWriteOff_v2";
                break;
            case V3:
                namespaceUri = "http://fsrar.ru/WEGAIS/ActWriteOff_v3";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        if (informF1F2Dto.getBody() != null) {
            Node informF2Node = XmlUtils.createElementNs(document, lastXmlnsNode, namespaceUri, "awr", "InformF2");
            InformF2Xml informF2Xml = InformF2Xml.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(informF2Node, "node");
            informF2Xml.writeInformF2(document, lastXmlnsNode, informF2Node, informF1F2Dto.getBody(), ApiVersion.V2);
            parentNode.appendChild(informF2Node);
        } else if (informF1F2Dto.getKey() != null) {
            Node informF1Node = XmlUtils.createElementNs(document, lastXmlnsNode, namespaceUri, "awr", "InformF1");
            ProductRefXml informF1Xml = ProductRefXml.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(informF1Node, "node");
            informF1Xml.writeProductRef(document, lastXmlnsNode, informF1Node, informF1F2Dto.getKey(), ApiVersion.V2);
            parentNode.appendChild(informF1Node);
        }
    }
}
