/*
 * Converts the act that cancels barcode fixation between XML and MarkActDocument, in both
 * directions. Reading walks an XmlPullParser recursively: parse goes through the act's direct
 * children and hands Header and Content to parseHeader and parseContent. These in turn hand each
 * Position to the nested UnFixPositionXml. Writing mirrors that shape with DOM nodes: write
 * creates the act element and appends Identity, the header and the content, and UnFixPositionXml
 * writes each position. Neither class keeps state, so each single shared instance can be reused.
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
import ru.obvonex.tabletpos.engine.egais.dto.MarkActDocument;

public final class UnFixBarcodeActXml {

    /**
     * Holds no fields, so this one instance serves every caller; the private constructor keeps it
     * the only one.
     */
    public static final UnFixBarcodeActXml instance = new UnFixBarcodeActXml();

    private UnFixBarcodeActXml() {
    }

    /**
     * Expects the parser on the act's start tag and reads up to its end tag. Only start tags in
     * the ActUnFixBarCode namespace are handled; others are skipped whole. The loop ends at the
     * first end tag it meets, so each handled child must be consumed completely, or its end tag
     * would end the act early. A namespace-unaware parser reports an empty namespace, so nothing
     * matches and the parse fails.
     */
    public MarkActDocument parse(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String identity = null;
        MarkActDocument.MarkActHeader header = null;
        List<MarkActDocument.MarkActPosition> positions = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ActUnFixBarCode")) {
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
        // Identity may stay null, while Header and Content are required. A Content with no
        // positions still passes as an empty list, and a repeated element keeps only its last
        // value.
        if (header == null || positions == null) {
            throw new XmlParseException();
        }

        return new MarkActDocument(identity, header, positions);
    }

    /**
     * Reads Number, ActDate and Note in any order. Number and ActDate are required and Note may
     * remain null; a later duplicate overwrites an earlier one.
     */
    private MarkActDocument.MarkActHeader parseHeader(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String number = null;
        Date date = null;
        String note = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ActUnFixBarCode")) {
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
                        // Only yyyy-MM-dd text is accepted, the same pattern writeHeader produces.
                        // Anything else raises XmlParseException with the ParseException as its
                        // cause.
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

        return new MarkActDocument.MarkActHeader(number, date, note);
    }

    /**
     * Returns positions in document order and ignores all other children. When there is no
     * Position the result is an empty list, not an error.
     */
    private List<MarkActDocument.MarkActPosition> parseContent(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<MarkActDocument.MarkActPosition> res = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ActUnFixBarCode")) {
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
                    res.add(UnFixPositionXml.instance.parsePosition(parser));
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }

        return res;
    }

    /**
     * The act element gets prefix ns in the single-document namespace and is attached to node. Its
     * children use prefix awr in the ActUnFixBarCode namespace and are appended in the order
     * Identity, Header, Content, the order parse expects.
     */
    public void write(Document xmlDocument, Node documentsNode, Node node, MarkActDocument actUnFixBarcodeDto) {
        Node actNode = XmlUtils.createElementNs(xmlDocument, documentsNode,
                "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", "ActUnFixBarCode");
        node.appendChild(actNode);

        XmlUtils.appendTextElement(xmlDocument, documentsNode, actNode,
                "http://fsrar.ru/WEGAIS/ActUnFixBarCode", "awr", "Identity", actUnFixBarcodeDto.getUid());
        actNode.appendChild(writeHeader(xmlDocument, documentsNode, actUnFixBarcodeDto));
        actNode.appendChild(writeContent(xmlDocument, documentsNode, actUnFixBarcodeDto));
    }

    private Node writeHeader(Document xmlDocument, Node documentsNode, MarkActDocument actUnFixBarcodeDto) {
        Node headerNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/ActUnFixBarCode", "awr", "Header");
        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode,
                "http://fsrar.ru/WEGAIS/ActUnFixBarCode", "awr", "Number", actUnFixBarcodeDto.getHeader().getNumber()
        );
        // Formats the date with the same yyyy-MM-dd pattern that parseHeader expects.
        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode,
                "http://fsrar.ru/WEGAIS/ActUnFixBarCode", "awr", "ActDate", DateUtils.formatDate(actUnFixBarcodeDto.getHeader().getDate(), "yyyy-MM-dd")
        );
        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode,
                "http://fsrar.ru/WEGAIS/ActUnFixBarCode", "awr", "Note", actUnFixBarcodeDto.getHeader().getNote()
        );
        return headerNode;
    }

    /**
     * Appends one Position per DTO position in list order; an empty list gives an empty Content
     * element.
     */
    private Node writeContent(Document xmlDocument, Node documentsNode, MarkActDocument actUnFixBarcodeDto) {
        Node contentNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/ActUnFixBarCode", "awr", "Content");
        for (MarkActDocument.MarkActPosition position : actUnFixBarcodeDto.getPositions()) {
            contentNode.appendChild(UnFixPositionXml.instance.writePosition(xmlDocument, documentsNode, position));
        }
        return contentNode;
    }

    /**
     * Handles a single Position element for parseContent and writeContent of the enclosing class.
     */
    public static final class UnFixPositionXml {
        public static final UnFixPositionXml instance = new UnFixPositionXml();

        private UnFixPositionXml() {
        }

        /**
         * Identity and at least one mark code are required, but Inform2RegId is optional here and
         * reaches the position as null when absent. markCodes starts as an empty list, so a
         * missing MarkInfo and one that yields no codes fail the same check. A repeated MarkInfo
         * replaces the earlier list.
         */
        public MarkActDocument.MarkActPosition parsePosition(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
            String identity = null;
            String inform2regId = null;
            List<String> markCodes = new ArrayList<>();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ActUnFixBarCode")) {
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
            if (identity == null || markCodes.isEmpty()) {
                throw new XmlParseException();
            }
            return new MarkActDocument.MarkActPosition(identity, inform2regId, markCodes);
        }

        /**
         * Writes Identity and Inform2RegId, then builds MarkInfo, lets CommonMarkCodesXml add the
         * codes to it, and attaches it last.
         */
        public Node writePosition(Document xmlDocument, Node documentsNode, MarkActDocument.MarkActPosition positionDto) {
            Node positionNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/ActUnFixBarCode", "awr", "Position");
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode,
                    "http://fsrar.ru/WEGAIS/ActUnFixBarCode", "awr", "Identity", positionDto.getPositionUid()
            );
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode,
                    "http://fsrar.ru/WEGAIS/ActUnFixBarCode", "awr", "Inform2RegId", positionDto.getInformBRegId()
            );
            Node markInfoNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/ActUnFixBarCode", "awr", "MarkInfo");
            CommonMarkCodesXml.INSTANCE.writeMarkCodes(xmlDocument, documentsNode, markInfoNode, positionDto.getMarks());
            positionNode.appendChild(markInfoNode);

            return positionNode;
        }
    }
}
