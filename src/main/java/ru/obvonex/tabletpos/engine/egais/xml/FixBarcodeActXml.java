/*
 * Converts the act that cancels barcode fixation between XML and ActDocument, in both directions.
 * Reading walks an XmlPullParser recursively: parse goes through the act's direct children and
 * hands Header and Content to parseHeader and parseContent. These in turn hand each Position to
 * the nested FixPositionXml. Writing builds DOM nodes in the same shape: write creates the act
 * element, then appends Identity, the header subtree and the content subtree, and FixPositionXml
 * again produces the positions. Neither class keeps state between calls, so each single shared
 * instance can be reused.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.common.DateUtils;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ActDocument;

public final class FixBarcodeActXml {

    /**
     * Holds no fields, so this one instance serves every caller; the private constructor keeps it
     * the only one.
     */
    public static final FixBarcodeActXml instance = new FixBarcodeActXml();

    private FixBarcodeActXml() {
    }

    /**
     * Expects the parser on the start tag of the act element and consumes everything up to its end
     * tag. Only start tags in the ActFixBarCode namespace are handled; any other element is
     * skipped whole. The loop stops at the first end tag it meets, so each child must be fully
     * consumed by the call that handles it, or that child's own end tag would end the act early. A
     * namespace-unaware parser reports an empty namespace, so every child is skipped and the call
     * fails.
     */
    public ActDocument parse(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String identity = null;
        ActDocument.ActHeader header = null;
        List<ActDocument.ActPosition> positions = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ActFixBarCode")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            String name = parser.getName();
            if (name == null) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            switch (name) {
                case "Identity":
                    identity = XmlUtils.readText(parser);
                    break;
                case "Header":
                    header = parseHeader(parser);
                    break;
                case "Content":
                    positions = parseContent(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }
        // Identity is optional and may stay null, but a missing Header or Content fails the parse.
        // An empty Content still gives an empty list that is accepted, and a repeated element
        // overwrites the earlier value.
        if (header == null || positions == null) {
            throw new XmlParseException();
        }

        return new ActDocument(identity, header, positions);
    }

    /**
     * Uses the same loop as parse, one level down. Number and ActDate are required and Note is
     * optional; a repeated child replaces the earlier value.
     */
    private ActDocument.ActHeader parseHeader(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String number = null;
        Date date = null;
        String note = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ActFixBarCode")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            String name = parser.getName();
            if (name == null) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            switch (name) {
                case "Number":
                    number = XmlUtils.readText(parser);
                    break;
                case "ActDate":
                    try {
                        // ActDate must match the yyyy-MM-dd pattern that writeHeader emits, so
                        // written dates read back. Any other text ends the parse with the
                        // ParseException wrapped.
                        date = org.apache.commons.lang3.time.DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                    } catch (ParseException ex) {
                        throw new XmlParseException(ex);
                    }
                    break;
                case "Note":
                    note = XmlUtils.readText(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }

        if (number == null || date == null) {
            throw new XmlParseException();
        }

        return new ActDocument.ActHeader(number, date, note);
    }

    /**
     * Collects every Position child in document order and drops other children, including those in
     * foreign namespaces. A Content with no Position gives an empty list rather than a failure.
     */
    private List<ActDocument.ActPosition> parseContent(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<ActDocument.ActPosition> res = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ActFixBarCode")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            String name = parser.getName();
            if (name == null) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            switch (name) {
                case "Position":
                    res.add(FixPositionXml.instance.parsePosition(parser));
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }

        return res;
    }

    /**
     * Creates the act element with prefix ns in the single-document namespace and attaches it to
     * node. Its children use the ActFixBarCode namespace with prefix awr, in the order Identity,
     * Header, Content, which is the structure parse reads.
     */
    public void write(Document xmlDocument, Node documentsNode, Node node, ActDocument actFixBarcodeDto) {
        Node actNode = XmlUtils.createElementNs(xmlDocument, documentsNode,
                "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", "ActFixBarCode");
        node.appendChild(actNode);

        XmlUtils.appendTextElement(xmlDocument, documentsNode, actNode,
                "http://fsrar.ru/WEGAIS/ActFixBarCode", "awr", "Identity", actFixBarcodeDto.getUid());
        actNode.appendChild(writeHeader(xmlDocument, documentsNode, actFixBarcodeDto));
        actNode.appendChild(writeContent(xmlDocument, documentsNode, actFixBarcodeDto));
    }

    private Node writeHeader(Document xmlDocument, Node documentsNode, ActDocument actFixBarcodeDto) {
        Node headerNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/ActFixBarCode", "awr", "Header");
        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode,
                "http://fsrar.ru/WEGAIS/ActFixBarCode", "awr", "Number", actFixBarcodeDto.getHeader().getNumber()
        );
        // Formats the date with the same yyyy-MM-dd pattern that parseHeader expects.
        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode,
                "http://fsrar.ru/WEGAIS/ActFixBarCode", "awr", "ActDate", DateUtils.formatDate(actFixBarcodeDto.getHeader().getDate(), "yyyy-MM-dd")
        );
        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode,
                "http://fsrar.ru/WEGAIS/ActFixBarCode", "awr", "Note", actFixBarcodeDto.getHeader().getNote()
        );
        return headerNode;
    }

    /**
     * Writes one Position element per DTO position, in list order; an empty list gives an empty
     * Content element.
     */
    private Node writeContent(Document xmlDocument, Node documentsNode, ActDocument actFixBarcodeDto) {
        Node contentNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/ActFixBarCode", "awr", "Content");
        for (ActDocument.ActPosition position : actFixBarcodeDto.getPositions()) {
            contentNode.appendChild(FixPositionXml.instance.writePosition(xmlDocument, documentsNode, position));
        }
        return contentNode;
    }

    /**
     * Reads and writes a single Position element for parseContent and writeContent of the
     * enclosing class.
     */
    public static final class FixPositionXml {
        public static final FixPositionXml instance = new FixPositionXml();

        private FixPositionXml() {
        }

        /**
         * Follows the same loop pattern as the act level. Identity, Inform2RegId and a non-empty
         * mark list are all required. markCodes starts empty, so a missing MarkInfo and a MarkInfo
         * that yields no codes both fail the same check. A second MarkInfo replaces the first list
         * instead of adding to it.
         */
        public ActDocument.ActPosition parsePosition(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
            String identity = null;
            String inform2regId = null;
            List<String> markCodes = new ArrayList<>();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ActFixBarCode")) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }
                String name = parser.getName();
                if (name == null) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }
                switch (name) {
                    case "Identity":
                        identity = XmlUtils.readText(parser);
                        break;
                    case "Inform2RegId":
                        inform2regId = XmlUtils.readText(parser);
                        break;
                    case "MarkInfo":
                        markCodes = CommonMarkCodesXml.INSTANCE.readMarkCodes(parser);
                        break;
                    default:
                        XmlUtils.skipSubTree(parser);
                        break;
                }
            }
            if (identity == null || (inform2regId == null) || markCodes.isEmpty()) {
                throw new XmlParseException();
            }
            return new ActDocument.ActPosition(identity, inform2regId, markCodes);
        }

        /**
         * Writes Identity and Inform2RegId, then a MarkInfo element that CommonMarkCodesXml fills
         * with the codes before it is attached to the position.
         */
        public Node writePosition(Document xmlDocument, Node documentsNode, ActDocument.ActPosition positionDto) {
            Node positionNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/ActFixBarCode", "awr", "Position");
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode,
                    "http://fsrar.ru/WEGAIS/ActFixBarCode", "awr", "Identity", positionDto.getPositionUid()
            );
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode,
                    "http://fsrar.ru/WEGAIS/ActFixBarCode", "awr", "Inform2RegId", positionDto.getInformBRegId()
            );
            Node markInfoNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/ActFixBarCode", "awr", "MarkInfo");
            CommonMarkCodesXml.INSTANCE.writeMarkCodes(xmlDocument, documentsNode, markInfoNode, positionDto.getMarks());
            positionNode.appendChild(markInfoNode);

            return positionNode;
        }
    }
}
