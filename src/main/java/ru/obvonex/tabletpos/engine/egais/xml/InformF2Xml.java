/*
 * Reads and writes a product's F2 (or B) registration reference together with its optional mark
 * information. The reader accepts either product-reference namespace and both the BRegId and
 * F2RegId tags, and hands MarkInfo to MarkInfoTypeXml. The writer picks the tag and namespace from
 * the ApiVersion. ItemXml calls both sides for V1 and V2 rows.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.TypedRangesDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;

/**
 * Узел "Сведения по ИФ (F2), содержащейся в единице хранения"
 *
 */
public final class InformF2Xml {
    public static final InformF2Xml INSTANCE = new InformF2Xml();

    private InformF2Xml() {
    }

    /**
     * @throws XmlParseException если не удалось распарсить
     */
    public ItemDto readInformF2(XmlPullParser parser) throws XmlParseException, XmlPullParserException, IOException {
        String alcCode = null;
        TypedRangesDto type = null;
        // This expects the parser on the start tag of the enclosing row, and the loop ends at that
        // row's end tag, so each child must be consumed fully.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef") && !Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef_v2")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            String name = parser.getName();
            if (name == null) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            switch (name) {
                case "F2RegId":
                    alcCode = XmlUtils.readText(parser);
                    break;
                // BRegId is the V1 tag for the same value as F2RegId. Both fill one field, and if
                // both appear the later one wins.
                case "BRegId":
                    alcCode = XmlUtils.readText(parser);
                    break;
                case "MarkInfo":
                    type = MarkInfoTypeXml.INSTANCE.readMarkInfoType(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }
        // No field is required here: a missing id or MarkInfo leaves null in the ItemDto, and the
        // item list is always null from this reader.
        return new ItemDto(alcCode, type, null);
    }

    public void writeInformF2(Document document, Node xmlnsNode, Node parentNode, ItemDto informBTypeDto, ApiVersion version) {
        String regIdTag;
        String namespace;
        // V1 writes BRegId in the ProductRef namespace, while V2 and every other version fall
        // through to F2RegId in the ProductRef_v2 namespace.
        switch (version) {
            case V1:
                regIdTag = "BRegId";
                namespace = "http://fsrar.ru/WEGAIS/ProductRef";
                break;
            case V2:
                regIdTag = "F2RegId";
                namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2";
                break;
            default:
                regIdTag = "F2RegId";
                namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2";
                break;
        }
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "pref", regIdTag, informBTypeDto.getName());

        // MarkInfo is emitted only when a type is set, in the same namespace as the id, so the
        // reader accepts it.
        if (informBTypeDto.getType() != null) {
            Node markInfoNode = XmlUtils.createElementNs(document, xmlnsNode, namespace, "pref", "MarkInfo");
            MarkInfoTypeXml.INSTANCE.writeMarkInfoType(document, xmlnsNode, markInfoNode, informBTypeDto.getType());
            parentNode.appendChild(markInfoNode);
        }
    }

}
