/*
 * Converts an EGAIS TransferToShop document between XML and TransferDocument. The parse methods
 * read a pull-parser stream into a header, a position list and an optional identity, and the write
 * methods build the matching DOM subtree. parseTransfer passes the Header and Content children to
 * parseHeader and parsePositions, and parsePositions passes each Position to the nested
 * PositionXml. writeTransfer mirrors this through writeHeader, writeContent and writePosition.
 * Each parse method must be entered with the parser on its own element's start tag, and it returns
 * once next() reports that element's end tag.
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
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransferDocument;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.NumberUtils;

public final class TransferToShopXml {
    /**
     * The only instance, since the constructor is private; the class keeps no other fields, so
     * this one instance can be shared.
     */
    public static final TransferToShopXml instance = new TransferToShopXml();

    private TransferToShopXml() {
    }

    /**
     * Reads the children of the current element until its end tag. The parser must be on the
     * TransferToShop start tag. Header and Content are required; Identity is optional, as the writer
     * leaves it out when null. If one appears twice, the last one read wins.
     */
    public final TransferDocument parseTransfer(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        // Identity text stays null when the element never appears, and the result accepts that
        // null.
        String str = null;
        TransferDocument.TransferHeader transferHeader = null;
        List<TransferDocument.TransferPosition> list = null;

        // 3 = END_TAG, 2 = START_TAG
        while (parser.next() != 3) {
            if (parser.getEventType() == 2) {
                // Only children in the TransferToShop namespace are examined; other events, such
                // as text, fall through to the next loop turn.
                if ("http://fsrar.ru/WEGAIS/TransferToShop".equals(parser.getNamespace())) {
                    String name = parser.getName();
                    if (name != null) {
                        switch (name) {
                            case "Header":
                                transferHeader = parseHeader(parser);
                                continue;
                            case "Content":
                                list = parsePositions(parser);
                                continue;
                            case "Identity":
                                str = XmlUtils.readText(parser);
                                continue;
                            default:
                                break;
                        }
                    }
                    // A child in this namespace with an unknown name is skipped along with its
                    // subtree, so its nested elements cannot be read as Header or Content. The
                    // loop stops at the first END_TAG that next() returns, so each branch must
                    // consume its child through that child's own end tag.
                    XmlUtils.skipSubTree(parser);
                }
            }
        }
        // Header and Content are both required. A Content with no Position children still gives a
        // non-null empty list, so a transfer with zero positions parses successfully.
        if (transferHeader == null) {
            throw new XmlParseException();
        }
        if (list == null) {
            throw new XmlParseException();
        }
        return new TransferDocument(str, transferHeader, list);
    }

    /**
     * TransferNumber and TransferDate are required, and Note is optional and becomes the header's
     * basis. This matches writeHeader, which leaves Note out when the basis is null.
     */
    private final TransferDocument.TransferHeader parseHeader(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String str = null;
        Date date = null;
        String str3 = null;

        while (parser.next() != 3) {
            if (parser.getEventType() == 2) {
                if ("http://fsrar.ru/WEGAIS/TransferToShop".equals(parser.getNamespace())) {
                    String name = parser.getName();
                    if (name != null) {
                        switch (name) {
                            case "TransferDate":
                                try {
                                    // Parsed with the fixed yyyy-MM-dd pattern under Locale.US.
                                    // Text the pattern cannot parse raises ParseException, which
                                    // is rewrapped below so callers see a single failure type,
                                    // XmlParseException.
                                    date = org.apache.commons.lang3.time.DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                                    continue;
                                } catch (ParseException e) {
                                    throw new XmlParseException((Exception) e);
                                }
                            case "Note":
                                str3 = XmlUtils.readText(parser);
                                continue;
                            case "TransferNumber":
                                str = XmlUtils.readText(parser);
                                continue;
                            default:
                                break;
                        }
                    }
                    XmlUtils.skipSubTree(parser);
                }
            }
        }
        if (str == null) {
            throw new XmlParseException();
        }
        if (date == null) {
            throw new XmlParseException();
        }
        return new TransferDocument.TransferHeader(str, date, str3);
    }

    /**
     * Collects each Position child in document order and keeps repeated positions. Content with no
     * Position children yields an empty list rather than null.
     */
    private final List<TransferDocument.TransferPosition> parsePositions(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<TransferDocument.TransferPosition> arrayList = new ArrayList<>();

        while (parser.next() != 3) {
            if (parser.getEventType() == 2) {
                if ("http://fsrar.ru/WEGAIS/TransferToShop".equals(parser.getNamespace())) {
                    String name = parser.getName();
                    if (name != null) {
                        switch (name) {
                            case "Position":
                                // parsePosition reads the whole Position element, so the loop
                                // resumes at the next sibling.
                                arrayList.add(PositionXml.INSTANCE.parsePosition(parser));
                                continue;
                            default:
                                break;
                        }
                    }
                    XmlUtils.skipSubTree(parser);
                }
            }
        }
        return arrayList;
    }

    /**
     * Creates the TransferToShop element in the WB_DOC_SINGLE_01 namespace and attaches it to
     * node. It then fills the element with Identity, Header and Content in that order.
     * documentsNode is passed to every XmlUtils call together with the document.
     */
    public final void writeTransfer(Document xmlDocument, Node documentsNode, Node node, TransferDocument transferToShopDto) {
        Node transferNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", "TransferToShop");
        node.appendChild(transferNode);
        XmlUtils.appendTextElement(xmlDocument, documentsNode, transferNode, "http://fsrar.ru/WEGAIS/TransferToShop", "tts", "Identity", transferToShopDto.getTransferUid());
        transferNode.appendChild(writeHeader(xmlDocument, documentsNode, transferToShopDto));
        transferNode.appendChild(writeContent(xmlDocument, documentsNode, transferToShopDto));
    }

    private final Node writeContent(Document document, Node node, TransferDocument transferDocument) {
        Node contentNode = XmlUtils.createElementNs(document, node, "http://fsrar.ru/WEGAIS/TransferToShop", "tts", "Content");
        // Positions are written in list order, so parsing the written XML returns them in the same
        // order.
        for (TransferDocument.TransferPosition position : transferDocument.getPositions()) {
            contentNode.appendChild(PositionXml.INSTANCE.writePosition(document, node, position));
        }
        return contentNode;
    }

    private final Node writeHeader(Document document, Node node, TransferDocument transferDocument) {
        Node headerNode = XmlUtils.createElementNs(document, node, "http://fsrar.ru/WEGAIS/TransferToShop", "tts", "Header");
        XmlUtils.appendTextElement(document, node, headerNode, "http://fsrar.ru/WEGAIS/TransferToShop", "tts", "TransferNumber", transferDocument.getHeader().getNumber());
        // The date is written with the same yyyy-MM-dd pattern that parseHeader reads. That
        // pattern carries only the day, so any time of day is lost when the header is written and
        // parsed again.
        XmlUtils.appendTextElement(document, node, headerNode, "http://fsrar.ru/WEGAIS/TransferToShop", "tts", "TransferDate", DateUtils.formatDate(transferDocument.getHeader().getDate(), "yyyy-MM-dd"));
        // Note is written only for a non-null basis, and parseHeader then leaves the basis null,
        // so a missing basis stays missing after a write and parse.
        if (transferDocument.getHeader().getBasis() != null) {
            XmlUtils.appendTextElement(document, node, headerNode, "http://fsrar.ru/WEGAIS/TransferToShop", "tts", "Note", transferDocument.getHeader().getBasis());
        }
        return headerNode;
    }

    /**
     * Reads and writes a single Position element; TransferToShopXml uses it for each entry under
     * Content.
     */
    public static final class PositionXml {
        public static final PositionXml INSTANCE = new PositionXml();

        private PositionXml() {
        }

        /**
         * Identity, ProductCode, Quantity and InformF2 are all required. If one is missing,
         * XmlParseException is raised only after the loop has read the Position to its end tag. A
         * repeated child keeps the last value read.
         */
        public final TransferDocument.TransferPosition parsePosition(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
            String str = null;
            String str2 = null;
            BigDecimal bigDecimal = null;
            ItemDto itemDto = null;
            while (parser.next() != 3) {
                if (parser.getEventType() == 2) {
                    if ("http://fsrar.ru/WEGAIS/TransferToShop".equals(parser.getNamespace())) {
                        String name = parser.getName();
                        if (name != null) {
                            switch (name) {
                                case "Quantity":
                                    // Quantity is parsed as a BigDecimal, whereas writePosition
                                    // writes it through MoneyFormatter.toIntegerString.
                                    bigDecimal = NumberUtils.parseDecimal(XmlUtils.readText(parser));
                                    continue;
                                case "Identity":
                                    str = XmlUtils.readText(parser);
                                    continue;
                                case "ProductCode":
                                    str2 = XmlUtils.readText(parser);
                                    continue;
                                case "InformF2":
                                    // InformF2Xml reads the whole nested InformF2 element and
                                    // returns it as the position's ItemDto.
                                    itemDto = InformF2Xml.INSTANCE.readInformF2(parser);
                                    continue;
                                default:
                                    break;
                            }
                        }
                        XmlUtils.skipSubTree(parser);
                    }
                }
            }
            if (str == null) {
                throw new XmlParseException();
            }
            if (str2 == null) {
                throw new XmlParseException();
            }
            if (bigDecimal == null) {
                throw new XmlParseException();
            }
            if (itemDto == null) {
                throw new XmlParseException();
            }
            // The fifth constructor argument is always null for a parsed position.
            return new TransferDocument.TransferPosition(str, str2, bigDecimal, itemDto, null);
        }

        public final Node writePosition(Document xmlDocument, Node documentsNode, TransferDocument.TransferPosition position) {
            Node node = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/TransferToShop", "tts", "Position");
            XmlUtils.appendTextElement(xmlDocument, documentsNode, node, "http://fsrar.ru/WEGAIS/TransferToShop", "tts", "Identity", position.getPositionUid());
            XmlUtils.appendTextElement(xmlDocument, documentsNode, node, "http://fsrar.ru/WEGAIS/TransferToShop", "tts", "ProductCode", position.getProductCode());
            XmlUtils.appendTextElement(xmlDocument, documentsNode, node, "http://fsrar.ru/WEGAIS/TransferToShop", "tts", "Quantity", MoneyFormatter.toIntegerString(position.getQuantity()));
            Node informF2Node = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/TransferToShop", "tts", "InformF2");
            InformF2Xml informF2Xml = InformF2Xml.INSTANCE;
            // InformF2 content is always written with ApiVersion.V2, whichever version the rest of
            // the document uses. The element is appended to the Position only after it has been
            // filled.
            informF2Xml.writeInformF2(xmlDocument, documentsNode, informF2Node, position.getInformBItem(), ApiVersion.V2);
            node.appendChild(informF2Node);
            return node;
        }
    }
}
