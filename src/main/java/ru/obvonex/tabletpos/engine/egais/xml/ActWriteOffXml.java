/*
 * Converts an alcohol write-off act between the TypedWriteOffDocument model and the
 * ActWriteOffShop_v2 XML form, building DOM nodes on write and reading back with a pull parser.
 * Writing goes top-down: writeAct adds the act element and its Identity, then the Header from
 * writeHeader, then the Content from writeContent, which hands each position to PositionXml.
 * Reading mirrors this: parseAct calls parseHeader and parseContent, and parseContent calls
 * parsePosition, with each method looping until the end tag of the element it was entered on.
 * Product references and mark codes go to ProductRefXmlCodec and MarkCodesXml in both directions.
 * Neither class holds mutable state, so one shared INSTANCE of each serves every call.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.obvonex.common.DateUtils;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto;
import ru.obvonex.tabletpos.engine.egais.dto.TypedWriteOffDocument;
import ru.obvonex.tabletpos.engine.egais.dto.TypedWriteOffDocument.TypedWriteOffHeader;
import ru.obvonex.tabletpos.engine.egais.dto.TypedWriteOffDocument.TypedWriteOffPosition;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffReason;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.NumberUtils;

/**
 * <ns:ActWriteOffShop_v2>
 * <awr:Header>
 * <awr:ActNumber>1184031375</awr:ActNumber> – Номер (обязательно)
 * <awr:ActDate>2016-07-20</awr:ActDate> – Дата (обязательно)
 * <awr:TypeWriteOff>282</awr:TypeWriteOff> – Причина списания (обязательно)
 * </awr:Header>
 * <awr:Content>
 * <awr:Position>
 * <awr:Identity>1188031381</awr:Identity> – Уникальность документа (обязательно)
 * <awr:Product><ref:InformF1>123456789012</ref:InformF1>
 * <ref:InformF2>
 * <pref:AlcCode>4821000019908</pref:AlcCode>
 * <pref:CapacityDescr>0.5 л</pref:CapacityDescr>
 * <pref:AlcVolumeDescr>40%</pref:AlcVolumeDescr>
 * <pref:FullName>Водка "ГЕНЕРАЛ СТОЛИЧНЫЙ. 125 ЛЕТ": 40% 0,5л</pref:FullName>
 * <pref:VType>Прочее</pref:VType>
 * </ref:InformF2>
 * </awr:Product>
 * <awr:Quantity>2.00</awr:Quantity> – количество
 * <awr:MarkCodeInfo>
 * <awr:amc>05045010301411800000245KGPCGXB7JM12407</awr:amc>
 * </awr:MarkCodeInfo>
 * </awr:Position>
 * </awr:Content>
 * </ns:ActWriteOffShop_v2>
 */
public final class ActWriteOffXml {

    /**
     * Shared instance; the class keeps no per-call state, so one object can serve all callers.
     */
    public static final ActWriteOffXml INSTANCE = new ActWriteOffXml();

    private ActWriteOffXml() {
    }

    /**
     * Local name of the act element itself. It is created in the WB_DOC_SINGLE_01 namespace with
     * prefix "ns", while every child element uses the ActWriteOffShop_v2 namespace with prefix
     * "awr".
     */
    private static final String E_W_ACT_WRITE_OFF_SHOP_V_2 = "ActWriteOffShop_v2";
    private static final String A_W_NS_ACT_WRITE_OFF_SHOP_V_2 = "http://fsrar.ru/WEGAIS/ActWriteOffShop_v2";
    private static final String P_W_AWR_ACT_WRITE_OFF_SHOP = "awr";
    /**
     * Despite its prefix-like name, this holds the local element name of one act line, used both
     * when writing and when matching on read.
     */
    private static final String P_W_PREF_POSITION = "Position";
    private static final String E_W_PRODUCT = "Product";
    private static final String E_W_MARK_CODE_INFO = "MarkCodeInfo";
    private static final String E_W_QUANTITY = "Quantity";
    private static final String E_W_IDENTITY = "Identity";
    private static final String E_W_ACT_NUMBER = "ActNumber";
    private static final String E_W_ACT_DATE = "ActDate";
    private static final String E_W_TYPE_WRITE_OFF = "TypeWriteOff";
    private static final String E_W_NOTE = "Note";
    private static final String E_W_HEADER = "Header";
    private static final String E_W_CONTENT = "Content";
    private static final String A_W_NS_WB_DOC_SINGLE_01 = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01";

    /**
     * The act element is attached under documentElement, while documentsNode is only passed on to
     * XmlUtils when elements are created. Children go in as Identity, Header and then Content;
     * parseAct accepts them in any order.
     */
    public void writeAct(
            Document xmlDocument,
            Node documentsNode,
            Node documentElement,
            TypedWriteOffDocument writeOff
    ) {
        final Node actNode = XmlUtils.createElementNs(xmlDocument, documentsNode, A_W_NS_WB_DOC_SINGLE_01, "ns", E_W_ACT_WRITE_OFF_SHOP_V_2);
        documentElement.appendChild(actNode);

        // The act-level Identity carries the document uid. parseAct reads it back but does not
        // require it, so a missing one parses as null.
        XmlUtils.appendTextElement(xmlDocument, documentsNode, actNode, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, E_W_IDENTITY, writeOff.getUid());
        actNode.appendChild(writeHeader(xmlDocument, documentsNode, writeOff));
        actNode.appendChild(writeContent(xmlDocument, documentsNode, writeOff));
    }

    /**
     * Adds one Position per entry of getPositions(), in list order. An empty list still gives an
     * empty Content element, which parseContent reads back as an empty list rather than as a
     * missing Content.
     */
    private Node writeContent(Document xmlDocument, Node documents, TypedWriteOffDocument writeOffDoc) {
        Node contentNode = XmlUtils.createElementNs(xmlDocument, documents, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, E_W_CONTENT);
        for (TypedWriteOffPosition position : writeOffDoc.getPositions()) {
            contentNode.appendChild(PositionXml.INSTANCE.writePosition(xmlDocument, documents, position));
        }
        return contentNode;
    }


    /**
     * Header children are written as number, date, write-off type and optional note. The date uses
     * the same "yyyy-MM-dd" pattern that parseHeader reads. The reason is turned into its label by
     * InventoryTypeMapper.toLabel, and fromLabel reverses this on read.
     */
    private Node writeHeader(Document xmlDocument, Node documents, TypedWriteOffDocument writeOffDoc) {
        Node headerNode = XmlUtils.createElementNs(xmlDocument, documents, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, E_W_HEADER);
        XmlUtils.appendTextElement(xmlDocument, documents, headerNode, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, E_W_ACT_NUMBER, writeOffDoc.getHeader().getNumber());
        XmlUtils.appendTextElement(xmlDocument, documents, headerNode, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, E_W_ACT_DATE, DateUtils.formatDate(writeOffDoc.getHeader().getDate(), "yyyy-MM-dd"));
        XmlUtils.appendTextElement(xmlDocument, documents, headerNode, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, E_W_TYPE_WRITE_OFF, InventoryTypeMapper.INSTANCE.toLabel(writeOffDoc.getHeader().getWriteOffType()));

        // A null note leaves the Note element out entirely, and parseHeader then returns a header
        // with a null note.
        if (writeOffDoc.getHeader().getNote() != null)
            XmlUtils.appendTextElement(xmlDocument, documents, headerNode, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, E_W_NOTE, writeOffDoc.getHeader().getNote());
        return headerNode;
    }

    /**
     * Expects the act's start tag as the current event and returns when next() reaches that
     * element's end tag. This relies on each nested reader (parseHeader, parseContent, readText,
     * skipSubTree) stopping on the end tag of the element it consumed, so the following next()
     * moves past that element.
     */
    public TypedWriteOffDocument parseAct(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String uid = null;
        TypedWriteOffHeader header = null;
        List<TypedWriteOffPosition> content = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            // only start tags of the act's namespace are read or skipped
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && A_W_NS_ACT_WRITE_OFF_SHOP_V_2.equals(parser.getNamespace())) {
                String name = parser.getName();
                if (name != null) {
                    // A matched child jumps straight to the next event through continue. Anything
                    // else in the act namespace falls through to skipSubTree, so its nested
                    // elements are not taken for act children. If an element repeats, the later
                    // value replaces the earlier one.
                    switch (name) {
                        case E_W_HEADER:
                            header = parseHeader(parser);
                            continue;
                        case E_W_CONTENT:
                            content = parseContent(parser);
                            continue;
                        case E_W_IDENTITY:
                            uid = XmlUtils.readText(parser);
                            continue;
                        default:
                            break;
                    }
                }
                XmlUtils.skipSubTree(parser);
            }
        }
        // Header and Content are both required. An empty Content element still passes, because
        // parseContent returns an empty list for it, not null.
        if (header == null) {
            throw new XmlParseException();
        }
        if (content == null) {
            throw new XmlParseException();
        }
        return new TypedWriteOffDocument(uid, header, content);
    }

    /**
     * Reads the Header children in any order. Number, date and write-off type are required; note
     * is optional and stays null when Note is absent.
     */
    private TypedWriteOffHeader parseHeader(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String number = null;
        Date date = null;
        WriteOffReason type = null;
        String note = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && A_W_NS_ACT_WRITE_OFF_SHOP_V_2.equals(parser.getNamespace())) {
                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case E_W_TYPE_WRITE_OFF:
                            // fromLabel maps the text label back to a WriteOffReason. If it yields
                            // null, the check after the loop rejects the header.
                            type = InventoryTypeMapper.INSTANCE.fromLabel(XmlUtils.readText(parser));
                            continue;
                        case E_W_NOTE:
                            note = XmlUtils.readText(parser);
                            continue;
                        case E_W_ACT_DATE:
                            // Parses with the same "yyyy-MM-dd" pattern used on write and a fixed
                            // US locale, so the result does not depend on the device's default
                            // locale. Text that does not match is wrapped in XmlParseException.
                            try {
                                date = org.apache.commons.lang3.time.DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                                continue;
                            } catch (ParseException e) {
                                throw new XmlParseException(e);
                            }
                        case E_W_ACT_NUMBER:
                            number = XmlUtils.readText(parser);
                            continue;
                        default:
                            break;
                    }
                }
                XmlUtils.skipSubTree(parser);
            }
        }

        if (number == null) {
            throw new XmlParseException();
        }
        if (date == null) {
            throw new XmlParseException();
        }
        if (type == null) {
            throw new XmlParseException();
        }
        return new TypedWriteOffHeader(number, date, type, note);
    }

    /**
     * Collects every Position element in document order, so repeated positions are kept as
     * separate entries. Other act-namespace elements are skipped. The result is an empty list,
     * never null, when there are no positions.
     */
    private List<TypedWriteOffPosition> parseContent(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<TypedWriteOffPosition> res = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && A_W_NS_ACT_WRITE_OFF_SHOP_V_2.equals(parser.getNamespace())) {
                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case P_W_PREF_POSITION:
                            res.add(PositionXml.INSTANCE.parsePosition(parser));
                            continue;
                        default:
                            break;
                    }
                }
                XmlUtils.skipSubTree(parser);
            }
        }

        return res;
    }


    /**
     * Writes and reads one Position for the outer class's content writer and parser, reusing the
     * outer namespace and element-name constants.
     */
    public static final class PositionXml {

        public static final PositionXml INSTANCE = new PositionXml();

        private PositionXml() {
        }

        /**
         * Children are written as Identity, Product, Quantity and, when there are marks,
         * MarkCodeInfo. getMarks() must not be null, since isEmpty() is called on it.
         */
        public Node writePosition(Document xmlDocument, Node documentsNode, TypedWriteOffPosition actWriteOffShopPositionDto) {
            Node positionNode = XmlUtils.createElementNs(xmlDocument, documentsNode, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, P_W_PREF_POSITION);
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, E_W_IDENTITY, actWriteOffShopPositionDto.getPositionUid());

            Node productInfoNode = XmlUtils.createElementNs(xmlDocument, documentsNode, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, E_W_PRODUCT);
            // ProductRefXmlCodec fills the Product node using the V2 API layout before that node
            // is attached to the position.
            ProductRefXmlCodec.instance.writeProductInfo(xmlDocument, documentsNode, productInfoNode, actWriteOffShopPositionDto.getProductInfo(), ApiVersion.V2);
            positionNode.appendChild(productInfoNode);

            // Quantity text comes from MoneyFormatter.formatPlainQuantityAltThree and is read back
            // through NumberUtils.parseDecimal. The two must agree on the number format for a
            // position to survive a round trip.
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, E_W_QUANTITY, MoneyFormatter.formatPlainQuantityAltThree(actWriteOffShopPositionDto.getQuantity()));

            // With no marks, the MarkCodeInfo element is left out rather than written empty, and
            // parsePosition then keeps its default empty list.
            if (!actWriteOffShopPositionDto.getMarks().isEmpty()) {
                Node markCodeInfoNode = XmlUtils.createElementNs(xmlDocument, documentsNode, A_W_NS_ACT_WRITE_OFF_SHOP_V_2, P_W_AWR_ACT_WRITE_OFF_SHOP, E_W_MARK_CODE_INFO);
                MarkCodesXml.INSTANCE.writeMarkCodes(xmlDocument, markCodeInfoNode, actWriteOffShopPositionDto.getMarks());
                positionNode.appendChild(markCodeInfoNode);
            }

            return positionNode;
        }

        /**
         * Reads one Position with its children in any order. Identity, product and quantity are
         * required, and a missing one raises XmlParseException.
         */
        public TypedWriteOffPosition parsePosition(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
            String identity = null;
            ProductDto product = null;
            BigDecimal quantity = null;
            // Starts empty, so a position without MarkCodeInfo yields no marks instead of null. A
            // MarkCodeInfo element replaces this list, and a second one replaces the first.
            List<String> marks = new ArrayList<>();

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && A_W_NS_ACT_WRITE_OFF_SHOP_V_2.equals(parser.getNamespace())) {
                    String name = parser.getName();
                    if (name != null) {
                        switch (name) {
                            case E_W_QUANTITY:
                                quantity = NumberUtils.parseDecimal(XmlUtils.readText(parser));
                                continue;
                            case E_W_IDENTITY:
                                identity = XmlUtils.readText(parser);
                                continue;
                            case E_W_MARK_CODE_INFO:
                                marks = MarkCodesXml.INSTANCE.readMarkCodes(parser);
                                continue;
                            case E_W_PRODUCT:
                                product = ProductRefXmlCodec.instance.parseProductInfo(parser);
                                continue;
                            default:
                                break;
                        }
                    }
                    XmlUtils.skipSubTree(parser);
                }
            }

            if (identity == null) {
                throw new XmlParseException();
            }
            if (product == null) {
                throw new XmlParseException();
            }
            if (quantity == null) {
                throw new XmlParseException();
            }
            return new TypedWriteOffPosition(identity, quantity, marks, product);
        }

    }

}
