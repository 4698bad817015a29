/*
 * Reads and writes the InfoVersionTTN element, which pairs a client identifier with the waybill
 * type that client uses. The reader walks the element's children with a pull parser and builds a
 * WaybillRequestDocument, rejecting input that lacks either value. The writer emits the same two
 * children through the DOM helpers. Waybill types pass through WayBillTypeMapper2 in both
 * directions, so names written here can be read back.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillRequestDocument;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillType;

/**
 * Узел "InfoVersionTTN": клиент и используемый им тип накладной.
 *
 */
public final class InfoVersionTtnXml {
    public static final InfoVersionTtnXml INSTANCE = new InfoVersionTtnXml();

    private InfoVersionTtnXml() {
    }

    /**
     * @throws XmlParseException если не удалось распарсить
     */
    public WaybillRequestDocument readInfoVersionTtn(XmlPullParser parser) throws XmlParseException, XmlPullParserException, IOException {
        String clientId = null;
        WaybillType wbType = null;
        // Call this with the parser on the element's start tag. Every child is consumed through
        // its own end tag by readText or skipSubTree, so the first END_TAG seen here belongs to
        // the parent and ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/InfoVersionTTN")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            String name = parser.getName();
            if (name == null) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            switch (name) {
                case "ClientId":
                    clientId = XmlUtils.readText(parser);
                    break;
                case "WBTypeUsed":
                    wbType = WayBillTypeMapper2.instance.parseWayBillType(XmlUtils.readText(parser));
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }
        // Both children are required, and a repeated child keeps only its last value.
        if (clientId == null) throw new XmlParseException();
        if (wbType == null) throw new XmlParseException();
        return new WaybillRequestDocument(clientId, wbType);
    }

    public void writeInfoVersionTtn(Document document, Node xmlnsNode, Node parentNode, WaybillRequestDocument infoVersionTtnDto) {
        // The wrapper sits in the document namespace with prefix ns, while its children use the
        // InfoVersionTTN namespace with prefix qp, which is the only namespace the reader keeps.
        Node rootNode = XmlUtils.createElementNs(document, xmlnsNode, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", "InfoVersionTTN");
        parentNode.appendChild(rootNode);

        XmlUtils.appendTextElement(document, xmlnsNode, rootNode, "http://fsrar.ru/WEGAIS/InfoVersionTTN", "qp", "ClientId", infoVersionTtnDto.getClientId());
        XmlUtils.appendTextElement(document, xmlnsNode, rootNode, "http://fsrar.ru/WEGAIS/InfoVersionTTN", "qp", "WBTypeUsed", WayBillTypeMapper2.instance.toTypeName(infoVersionTtnDto.getWbType()));
    }

}
