/*
 * Reads and writes one waybill row in the layout of each API version. V1 and V2 wrap the row in an
 * InformBItem or InformF2Item element whose content InformF2Xml handles. V3 puts F2RegId and
 * MarkInfo boxes straight under the parent, and MarkInfoBoxesXml reads and writes those boxes. The
 * reader accepts all three layouts and returns a single ItemDto.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;

/**
 * Строка накладной.
 *
 */
public final class ItemXml {
    public static final ItemXml INSTANCE = new ItemXml();

    private ItemXml() {
    }

    /**
     * @throws XmlParseException если не удалось распарсить
     */
    public ItemDto readItem(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        // This raw list gathers the boxes from every MarkInfo child and stays null when none
        // occur, so a row without MarkInfo yields null items rather than an empty list.
        List items = null;
        ItemDto itemDto = null;
        String alcCode = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // All three namespaces are accepted so that one reader serves every version, and any
            // element in another namespace is skipped whole.
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef")
                    && !Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef_v2")
                    && !Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/CommonV3")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }

            String name = parser.getName();
            if (name == null) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            switch (name) {
                case "InformF2Item":
                    itemDto = InformF2Xml.INSTANCE.readInformF2(parser);
                    break;
                case "InformBItem":
                    itemDto = InformF2Xml.INSTANCE.readInformF2(parser);
                    break;
                case "F2RegId":
                    alcCode = XmlUtils.readText(parser);
                    break;
                case "MarkInfo":
                    // Several MarkInfo children are merged into this one list in document order.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    items.addAll(MarkInfoBoxesXml.INSTANCE.readMarkInfoBoxes(parser));
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }
        // A wrapped V1/V2 row takes priority: if one was read, any direct F2RegId or MarkInfo seen
        // alongside it is dropped. Otherwise the V3 values form the row, and each may be null.
        if (itemDto == null) {
            itemDto = new ItemDto(alcCode, null, items);
        }
        return itemDto;
    }

    public void writeItem(Document document, Node xmlnsNode, Node parentNode, ItemDto informBTypeDto, ApiVersion version) {
        String namespace;
        String rowTagName;
        // Two switches fix the namespace and the wrapper tag for each version, and any value other
        // than V1, V2 or V3 throws NoWhenBranchMatchedException. V3 has no wrapper, which is why
        // its tag is null.
        switch (version) {
            case V1:
                namespace = "http://fsrar.ru/WEGAIS/ProductRef";
                break;
            case V2:
                namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2";
                break;
            case V3:
                namespace = "http://fsrar.ru/WEGAIS/CommonV3";
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        switch (version) {
            case V1:
                rowTagName = "InformBItem";
                break;
            case V2:
                rowTagName = "InformF2Item";
                break;
            case V3:
                rowTagName = null;
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        // For V1 and V2, only the name and the type reach the output, through InformF2Xml; the
        // DTO's item list is not written.
        if (Intrinsics.areEqual(version, ApiVersion.V1) || Intrinsics.areEqual(version, ApiVersion.V2)) {
            //formB, formF2
            Node informBItemNode = XmlUtils.createElementNs(document, xmlnsNode, namespace, "pref", rowTagName);
            InformF2Xml.INSTANCE.writeInformF2(document, xmlnsNode, informBItemNode, informBTypeDto, version);
            parentNode.appendChild(informBItemNode);
        } else if (Intrinsics.areEqual(version, ApiVersion.V3)) {
            //markCodes
            XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "ce", "F2RegId", informBTypeDto.getName());
            if (informBTypeDto.getItems() != null) {
                Node markInfoNode = XmlUtils.createElementNs(document, xmlnsNode, namespace, "ce", "MarkInfo");
                MarkInfoBoxesXml.INSTANCE.writeMarkInfoBoxes(document, xmlnsNode, markInfoNode, informBTypeDto.getItems());
                parentNode.appendChild(markInfoNode);
            }
        }
    }

}
