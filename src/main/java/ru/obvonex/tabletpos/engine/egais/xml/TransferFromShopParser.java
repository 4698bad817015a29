/*
 * Converts a TransferFromShop document between pull-parser input and DOM output. Reading runs
 * parseTransfer, then parseHeader and parseContent, then PositionParser.parsePosition, then
 * InformF2Xml.readInformF2; each method consumes its element through its matching end tag. Writing
 * runs writeTransferFromShop, then writeHeader and writeContent, then
 * PositionParser.writePosition, then InformF2Xml.writeInformF2. Reader and writer use the same
 * child names and the same yyyy-MM-dd date pattern, so a written document carries the fields the
 * parser requires. Missing mandatory elements raise XmlParseException.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.DateUtils;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransferDocDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.NumberUtils;

public final class TransferFromShopParser {
    /**
     * Stateless singleton; all parse state lives in method locals.
     */
    public static final TransferFromShopParser INSTANCE = new TransferFromShopParser();

    private TransferFromShopParser() {
    }

    /**
     * Expects the parser on the TransferFromShop start tag and returns after its end tag; a
     * repeated child overwrites the earlier value.
     */
    public final TransferDocDto parseTransfer(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {

        String transferFromShopNamespace = "http://fsrar.ru/WEGAIS/TransferFromShop";
        String id = null;
        TransferDocDto.TransferHeaderDto header = null;
        // Stays null unless a Content element appears. An empty Content gives an empty list, which
        // passes the check after the loop.
        List contents = null;

        // Reads child elements until the enclosing end tag (3 = END_TAG, 2 = START_TAG)
        int eventType;
        while (true) {
            eventType = parser.next();
            if (eventType == 3) {
                break;
            }

            // Only start tags in the TransferFromShop namespace are acted on. Every other event,
            // including a start tag in another namespace, just moves on to the next read.
            if (parser.getEventType() == 2 && Intrinsics.areEqual(parser.getNamespace(), transferFromShopNamespace)) {
                String tagName = parser.getName();
                if (tagName != null) {
                    switch (tagName) {
                        case "Identity":
                            id = XmlUtils.readText(parser);
                            continue;
                        case "Header":
                            header = parseHeader(parser);
                            continue;
                        case "Content":
                            contents = parseContent(parser);
                            continue;
                    }
                }

                // Namespace tags the switch does not list, or with a null name, are skipped
                // together with their subtree.
                XmlUtils.skipSubTree(parser);
            }
        }

        // Header and Content are required. Identity is optional and may reach TransferDocDto as
        // null.
        if (header == null) {
            throw new XmlParseException();
        } else if (contents == null) {
            throw new XmlParseException();
        } else {
            return new TransferDocDto(id, header, contents);
        }
    }

    private TransferDocDto.TransferHeaderDto parseHeader(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {

        String transferFromShopNamespace = "http://fsrar.ru/WEGAIS/TransferFromShop";
        String transferNumber = null;
        Date transferDate = null;
        String note = null;

        int eventType;
        while (true) {
            eventType = parser.next();
            if (eventType == 3) {
                break;
            }

            if (parser.getEventType() == 2 && Intrinsics.areEqual(parser.getNamespace(), transferFromShopNamespace)) {
                String tagName = parser.getName();
                if (tagName != null) {
                    switch (tagName) {
                        case "TransferNumber":
                            transferNumber = XmlUtils.readText(parser);
                            continue;
                        case "TransferDate":
                            try {
                                String time = XmlUtils.readText(parser);
                                // Parsed with a fixed US locale and the single pattern yyyy-MM-dd,
                                // the same pattern writeHeader uses; text that fits no pattern
                                // throws ParseException, which is rewrapped as XmlParseException.
                                transferDate = org.apache.commons.lang3.time.DateUtils.parseDate(time, Locale.US, "yyyy-MM-dd");
                            } catch (ParseException e) {
                                throw new XmlParseException(e);
                            }
                            continue;
                        case "Note":
                            note = XmlUtils.readText(parser);
                            continue;
                    }
                }

                XmlUtils.skipSubTree(parser);
            }
        }

        // TransferNumber and TransferDate are required, while Note may stay null.
        if (transferNumber == null) {
            throw new XmlParseException();
        } else if (transferDate == null) {
            throw new XmlParseException();
        } else {
            return new TransferDocDto.TransferHeaderDto(transferNumber, transferDate, note);
        }
    }

    /**
     * Collects each Position child in document order. A second Content element in parseTransfer
     * replaces the earlier list instead of merging with it.
     */
    private List<TransferDocDto.TransferPositionDto> parseContent(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {

        List<TransferDocDto.TransferPositionDto> result = new ArrayList<>();
        String transferFromShopNamespace = "http://fsrar.ru/WEGAIS/TransferFromShop";

        int eventType;
        while (true) {
            eventType = parser.next();
            if (eventType == 3) {
                break;
            }

            if (parser.getEventType() == 2 && Intrinsics.areEqual(parser.getNamespace(), transferFromShopNamespace)) {
                String tagName = parser.getName();
                if (tagName != null) {
                    switch (tagName) {
                        case "Position":
                            // Each position is parsed completely here, so one invalid position
                            // aborts the whole transfer with XmlParseException.
                            result.add(PositionParser.INSTANCE.parsePosition(parser));
                            continue;
                    }
                }

                XmlUtils.skipSubTree(parser);
            }
        }

        return result;
    }

    /**
     * Builds the TransferFromShop element in the WB_DOC_SINGLE_01 namespace under the ns prefix
     * and attaches it to node; its children use the TransferFromShop namespace with the tfs
     * prefix. Children are appended in call order: Identity, Header, then Content.
     */
    public final void writeTransferFromShop(Document xmlDocument, Node documentsNode, Node node, TransferDocDto transferFromShopDto) {

        Node transferNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", "TransferFromShop");
        node.appendChild(transferNode);
        XmlUtils.appendTextElement(xmlDocument, documentsNode, transferNode, "http://fsrar.ru/WEGAIS/TransferFromShop", "tfs", "Identity", transferFromShopDto.getTransferId());
        transferNode.appendChild(writeHeader(xmlDocument, documentsNode, transferFromShopDto));
        transferNode.appendChild(writeContent(xmlDocument, documentsNode, transferFromShopDto));
    }

    private final Node writeContent(Document xmlDocument, Node documentsNode, TransferDocDto transferFromShopDto) {

        Node contentNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/TransferFromShop", "tfs", "Content");

        // Positions are written in list order; an empty list produces an empty Content element.
        for (TransferDocDto.TransferPositionDto position : transferFromShopDto.getPositions()) {
            contentNode.appendChild(PositionParser.INSTANCE.writePosition(xmlDocument, documentsNode, position));
        }

        return contentNode;
    }

    private final Node writeHeader(Document xmlDocument, Node documentsNode, TransferDocDto transferFromShopDto) {

        Node headerNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/TransferFromShop", "tfs", "Header");
        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode, "http://fsrar.ru/WEGAIS/TransferFromShop", "tfs", "TransferNumber", transferFromShopDto.getHeader().getTransferNumber());
        // Formatted with yyyy-MM-dd to match the pattern that parseHeader reads back.
        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode, "http://fsrar.ru/WEGAIS/TransferFromShop", "tfs", "TransferDate", DateUtils.formatDate(transferFromShopDto.getHeader().getTransferDate(), "yyyy-MM-dd"));
        // Note is written only for a non-null comment, which matches parseHeader, where Note is
        // optional.
        if (transferFromShopDto.getHeader().getComment() != null) {
            XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode, "http://fsrar.ru/WEGAIS/TransferFromShop", "tfs", "Note", transferFromShopDto.getHeader().getComment());
        }
        return headerNode;
    }

    /**
     * Reads and writes a single Position element; parseContent and writeContent both delegate to
     * it.
     */
    public static final class PositionParser {
        public static final PositionParser INSTANCE = new PositionParser();

        private PositionParser() {
        }

        public final Node writePosition(Document xmlDocument, Node documentsNode,
                                        TransferDocDto.TransferPositionDto transportFromShopPositionDto) {

            Node positionNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/TransferFromShop", "tfs", "Position");
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, "http://fsrar.ru/WEGAIS/TransferFromShop", "tfs", "Identity", transportFromShopPositionDto.getIdentity());
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, "http://fsrar.ru/WEGAIS/TransferFromShop", "tfs", "ProductCode", transportFromShopPositionDto.getProductCode());
            // Quantity is written through MoneyFormatter.toIntegerString, while parsePosition
            // reads it back with NumberUtils.parseDecimal.
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, "http://fsrar.ru/WEGAIS/TransferFromShop", "tfs", "Quantity", MoneyFormatter.toIntegerString(transportFromShopPositionDto.getQuantity()));
            Node informF2Node = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/TransferFromShop", "tfs", "InformF2");
            // InformF2Xml fills the InformF2 element using API version V2. It is appended after
            // Quantity, which makes it the last child of Position.
            InformF2Xml.INSTANCE.writeInformF2(xmlDocument, documentsNode, informF2Node, transportFromShopPositionDto.getInformBType(), ApiVersion.V2);
            positionNode.appendChild(informF2Node);
            return positionNode;
        }

        /**
         * Called with the parser on a Position start tag; returns after that Position's end tag.
         */
        public final TransferDocDto.TransferPositionDto parsePosition(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
            String transferFromShopNamespace = "http://fsrar.ru/WEGAIS/TransferFromShop";
            String identity = null;
            String productCode = null;
            BigDecimal quantity = null;
            ItemDto informBType = null;

            int eventType;
            while (true) {
                eventType = parser.next();
                if (eventType == 3) {
                    break;
                }

                if (parser.getEventType() == 2 && Intrinsics.areEqual(parser.getNamespace(), transferFromShopNamespace)) {
                    String tagName = parser.getName();
                    if (tagName != null) {
                        switch (tagName) {
                            case "Identity":
                                identity = XmlUtils.readText(parser);
                                continue;
                            case "ProductCode":
                                productCode = XmlUtils.readText(parser);
                                continue;
                            case "Quantity":
                                quantity = NumberUtils.parseDecimal(XmlUtils.readText(parser));
                                continue;
                            case "InformF2":
                                informBType = InformF2Xml.INSTANCE.readInformF2(parser);
                                continue;
                        }
                    }

                    XmlUtils.skipSubTree(parser);
                }
            }

            // All four children are required. The checks run in the order identity, product code,
            // quantity, InformF2, and the first one missing raises XmlParseException.
            if (identity == null) {
                throw new XmlParseException();
            } else if (productCode == null) {
                throw new XmlParseException();
            } else if (quantity == null) {
                throw new XmlParseException();
            } else if (informBType == null) {
                throw new XmlParseException();
            } else {
                // The fifth constructor argument is always null for a position read from XML.
                return new TransferDocDto.TransferPositionDto(identity, productCode, quantity, informBType, null);
            }
        }
    }
}
