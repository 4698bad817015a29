/*
 * Reads and writes a write-off act as namespaced XML in three schema versions. Parsing descends a
 * pull parser: parse walks the root's children, hands Header to parseHeader and Content to
 * parsePositions, and parsePositions passes each Position to PositionXml.parse; the namespace of
 * the root's children sets the ApiVersion stored on the result. Writing mirrors this over DOM:
 * write picks the namespace and root element name from the version, then appends Identity and the
 * nodes built by writeHeader and writeContent, which calls PositionXml.write once per position.
 * Element names, the yyyy-MM-dd date pattern and the type-label mapping are shared by both
 * directions, so a change on one side needs the same change on the other.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.DateUtils;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.NameDto;
import ru.obvonex.tabletpos.engine.egais.dto.PairDto;
import ru.obvonex.tabletpos.engine.egais.dto.WriteOffDocument;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffReason;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.NumberUtils;

/**
 * Holds no state, so the single shared instance can serve any number of documents and threads of
 * parsing or writing.
 */
public final class ActWriteOffXml2 {
    /**
     * Private so that the static instance below is the only object of this class.
     */
    private ActWriteOffXml2() {
    }

    public static final ActWriteOffXml2 instance = new ActWriteOffXml2();

    /**
     * Паразсит документ актачки
     *
     * @param parser XmlPullParser
     * @return WriteOffDocument
     * @throws IOException              IOException
     * @throws XmlParseException        XmlParseException
     * @throws XmlPullParserException
     */
    public WriteOffDocument parse(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        // Identity is optional, so uid can stay null and is passed to the result as is; header and
        // positions are checked after the loop.
        String uid = null;
        WriteOffDocument.WriteOffHeader header = null;
        List<WriteOffDocument.WriteOffPosition> positions = null;
        // Used only when no child of the root lies in one of the three ActWriteOff namespaces, for
        // example an empty root.
        ApiVersion apiVersion = ApiVersion.V2;

        // The loop ends at the first END_TAG it reads, which is the root's own end tag only
        // because every child handler below consumes its child up to and including that child's
        // end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Every root child in a known namespace overwrites apiVersion, so if children mix
            // namespaces the last one decides the version.
            if ("http://fsrar.ru/WEGAIS/ActWriteOff".equals(parser.getNamespace())
                    || "http://fsrar.ru/WEGAIS/ActWriteOff_v2".equals(parser.getNamespace())
                    || "http://fsrar.ru/WEGAIS/ActWriteOff_v3".equals(parser.getNamespace())) {
                String namespace = parser.getNamespace();
                if (namespace != null) {
                    switch (namespace) {
                        case "http://fsrar.ru/WEGAIS/ActWriteOff":
                            apiVersion = ApiVersion.V1;
                            break;
                        case "http://fsrar.ru/WEGAIS/ActWriteOff_v2":
                            apiVersion = ApiVersion.V2;
                            break;
                        case "http://fsrar.ru/WEGAIS/ActWriteOff_v3":
                            apiVersion = ApiVersion.V3;
                            break;
                        default:
                            apiVersion = ApiVersion.V2;
                            break;
                    }
                }
            }
            // Children in any other namespace are skipped with their whole subtree, so foreign
            // elements never reach the name switch.
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && !("http://fsrar.ru/WEGAIS/ActWriteOff".equals(parser.getNamespace())
                    || "http://fsrar.ru/WEGAIS/ActWriteOff_v2".equals(parser.getNamespace())
                    || "http://fsrar.ru/WEGAIS/ActWriteOff_v3".equals(parser.getNamespace()))) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            // Matching is on the local name only; the namespace was checked above, so unknown
            // names in a known namespace are skipped, not rejected.
            switch (parser.getName()) {
                case "Identity":
                    uid = XmlUtils.readText(parser);
                    break;
                case "Header":
                    header = parseHeader(parser);
                    break;
                case "Content":
                    positions = parsePositions(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }

        // Header and Content are both required and a missing one raises XmlParseException with no
        // message; a Content with no Position passes and yields an empty list.
        if (header == null) {
            throw new XmlParseException();
        }
        if (positions == null) {
            throw new XmlParseException();
        }

        return new WriteOffDocument(uid, header, positions, apiVersion);
    }

    /**
     * Парсим шапку документа актачки
     *
     * @param parser XmlPullParser
     * @return шапка документа актачки
     * @throws IOException              IOException
     * @throws XmlParseException        XmlParseException
     * @throws XmlPullParserException
     */
    private WriteOffDocument.WriteOffHeader parseHeader(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        // All four start as null; the first three are checked after the loop and note may stay
        // null.
        WriteOffReason writeOffType = null;
        String number = null;
        Date date = null;
        String note = null;

        // Same loop contract as in parse: it stops on the Header element's end tag, so the caller
        // must call this with the parser on Header's start tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && !("http://fsrar.ru/WEGAIS/ActWriteOff".equals(parser.getNamespace())
                    || "http://fsrar.ru/WEGAIS/ActWriteOff_v2".equals(parser.getNamespace())
                    || "http://fsrar.ru/WEGAIS/ActWriteOff_v3".equals(parser.getNamespace()))) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            switch (parser.getName()) {
                case "ActNumber":
                    number = XmlUtils.readText(parser);
                    break;
                case "ActDate":
                    try {
                        // Parsed with the same yyyy-MM-dd pattern that writeHeader formats with,
                        // under Locale.US; a ParseException is wrapped so callers see only
                        // XmlParseException.
                        date = org.apache.commons.lang3.time.DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                    } catch (ParseException e) {
                        throw new XmlParseException(e);
                    }
                    break;
                case "TypeWriteOff":
                    // The label is mapped back to a WriteOffReason with the same mapper whose
                    // toLabel writeHeader uses; a null result is rejected after the loop.
                    writeOffType = InventoryTypeMapper.INSTANCE.fromLabel(XmlUtils.readText(parser));
                    break;
                case "Note":
                    note = XmlUtils.readText(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }

        // Write-off type, act number and act date are required; Note is optional and may be null
        // in the header.
        if (writeOffType == null) {
            throw new XmlParseException();
        }
        if (number == null) {
            throw new XmlParseException();
        }
        if (date == null) {
            throw new XmlParseException();
        }

        return new WriteOffDocument.WriteOffHeader(writeOffType, number, date, note);
    }

    /**
     * Парсим позиции документа актачки
     *
     * @param parser XmlPullParser
     * @return список позиций актачки
     * @throws IOException              IOException
     * @throws XmlParseException        XmlParseException
     * @throws XmlPullParserException
     */
    private List<WriteOffDocument.WriteOffPosition> parsePositions(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        // Starts empty, so a Content element without Position children yields an empty list rather
        // than null.
        List<WriteOffDocument.WriteOffPosition> positions = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && !("http://fsrar.ru/WEGAIS/ActWriteOff".equals(parser.getNamespace())
                    || "http://fsrar.ru/WEGAIS/ActWriteOff_v2".equals(parser.getNamespace())
                    || "http://fsrar.ru/WEGAIS/ActWriteOff_v3".equals(parser.getNamespace()))) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            switch (parser.getName()) {
                case "Position":
                    // Positions are added in document order, and that order is kept in the
                    // returned list.
                    positions.add(PositionXml.instance.parse(parser));
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }

        return positions;
    }

    /**
     * Конвертируем документ актачки в XML
     *
     * @param xmlDocument    Document
     * @param documentsNode  Node
     * @param parentNode     Node
     * @param actWriteOffDto WriteOffDocument
     * @param version        ApiVersion
     */
    public void write(
            final Document xmlDocument, final Node documentsNode, final Node parentNode,
            final WriteOffDocument actWriteOffDto, final ApiVersion version
    ) {
        // Both values depend only on the version; the root element name carries the version
        // suffix, just like the namespace.
        final String namespace;
        final String nodeName;

        switch (version) {
            case V1:
                namespace = "http://fsrar.ru/WEGAIS/ActWriteOff";
                nodeName = "ActWriteOff";
                break;
            case V2:
                namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v2";
                nodeName = "ActWriteOff_v2";
                break;
            case V3:
                namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3";
                nodeName = "ActWriteOff_v3";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // The root element lives in the WB_DOC_SINGLE_01 namespace with prefix ns, while its
        // children use the version namespace with prefix awr.
        final Node documentNode = XmlUtils.createElementNs(
                xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", nodeName
        );
        // The root element is attached to parentNode first, then filled; the header and content
        // nodes are built detached and appended afterwards.
        parentNode.appendChild(documentNode);

        // Children are appended in the order Identity, Header, Content.
        XmlUtils.appendTextElement(
                xmlDocument, documentsNode, documentNode, namespace, "awr", "Identity", actWriteOffDto.getUid()
        );

        documentNode.appendChild(writeHeader(xmlDocument, documentsNode, actWriteOffDto, version));
        documentNode.appendChild(writeContent(xmlDocument, documentsNode, actWriteOffDto, version));
    }

    /**
     * Конвертируем шапку документа актачки в XML
     *
     * @param xmlDocument    Document XML документ
     * @param documentsNode  Node узел документа XML
     * @param actWriteOffDto WriteOffDocument
     * @param version        ApiVersion версия api-шки егайс
     * @return Node узел шапки документа актачки
     */
    private Node writeHeader(
            final Document xmlDocument, final Node documentsNode, final WriteOffDocument actWriteOffDto, final ApiVersion version
    ) {
        // Chosen by the same version mapping as in write, so the header lands in the same
        // namespace as the root's Identity.
        final String namespace;

        switch (version) {
            case V1:
                namespace = "http://fsrar.ru/WEGAIS/ActWriteOff";
                break;
            case V2:
                namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v2";
                break;
            case V3:
                namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        final Node headerNode = XmlUtils.createElementNs(xmlDocument, documentsNode, namespace, "awr", "Header");

        XmlUtils.appendTextElement(
                xmlDocument, documentsNode, headerNode, namespace, "awr", "ActNumber", actWriteOffDto.getHeader().getNumber()
        );
        // Formatted with the same yyyy-MM-dd pattern that parseHeader reads, so a written act date
        // parses back to the same day.
        XmlUtils.appendTextElement(
                xmlDocument, documentsNode, headerNode, namespace, "awr", "ActDate", DateUtils.formatDate(actWriteOffDto.getHeader().getDate(), "yyyy-MM-dd")
        );
        // toLabel is the reverse of the fromLabel call in parseHeader, turning the WriteOffReason
        // into its text label.
        XmlUtils.appendTextElement(
                xmlDocument, documentsNode, headerNode, namespace, "awr", "TypeWriteOff", InventoryTypeMapper.INSTANCE.toLabel(actWriteOffDto.getHeader().getWriteOffType())
        );
        // Note is passed through even when the header has none; parseHeader accepts either a
        // present or an absent Note.
        XmlUtils.appendTextElement(
                xmlDocument, documentsNode, headerNode, namespace, "awr", "Note", actWriteOffDto.getHeader().getNote()
        );

        return headerNode;
    }

    /**
     * Конвертируем позиции документа актачки в XML
     *
     * @param xmlDocument    Document XML документ
     * @param documentsNode  Node узел документа XML
     * @param actWriteOffDto WriteOffDocument
     * @param version        ApiVersion версия api-шки егайс
     * @return Node узел контента документа актачки
     */
    private Node writeContent(
            final Document xmlDocument, final Node documentsNode, final WriteOffDocument actWriteOffDto, final ApiVersion version
    ) {
        // Same version mapping as in write and writeHeader, so Content and its Position children
        // share one namespace.
        final String namespace;

        switch (version) {
            case V1:
                namespace = "http://fsrar.ru/WEGAIS/ActWriteOff";
                break;
            case V2:
                namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v2";
                break;
            case V3:
                namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        final Node contentNode = XmlUtils.createElementNs(xmlDocument, documentsNode, namespace, "awr", "Content");

        // One Position node per list entry, in list order; an empty list yields an empty Content
        // element.
        for (WriteOffDocument.WriteOffPosition position : actWriteOffDto.getPositions()) {
            contentNode.appendChild(PositionXml.instance.write(
                    xmlDocument, documentsNode, position, version
            ));
        }

        return contentNode;
    }

    /**
     * Конвертация позиции документа актачки в XML
     */
    public static final class PositionXml {

        /**
         * Private so that the static instance below is the only object of this class.
         */
        private PositionXml() {
        }

        /**
         * Shared stateless instance, used by parsePositions and writeContent.
         */
        public static final PositionXml instance = new PositionXml();

        /**
         * Парсим позицию документа актачки
         *
         * @param parser XmlPullParser
         * @return WriteOffDocument.WriteOffPosition разобранный тег позиции документа актачки
         * @throws IOException              IOException
         * @throws XmlParseException        XmlParseException
         * @throws XmlPullParserException
         */
        public WriteOffDocument.WriteOffPosition parse(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
            // uid, quantity and informB are checked after the loop; informA may stay null.
            String uid = null;
            BigDecimal quantity = null;
            NameDto informA = null;
            ItemDto informB = null;

            // Defaults to an empty list, so a position without MarkCodeInfo carries an empty list
            // instead of null, which PositionXml.write relies on when it calls isEmpty.
            List<String> markNumbers = new ArrayList<>();

            // Same loop contract as the outer parsers: the caller must place the parser on
            // Position's start tag, and the loop ends on its end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && !("http://fsrar.ru/WEGAIS/ActWriteOff".equals(parser.getNamespace())
                        || "http://fsrar.ru/WEGAIS/ActWriteOff_v2".equals(parser.getNamespace())
                        || "http://fsrar.ru/WEGAIS/ActWriteOff_v3".equals(parser.getNamespace()))) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }
                switch (parser.getName()) {
                    case "Identity":
                        uid = XmlUtils.readText(parser);
                        break;
                    case "Quantity":
                        // The quantity text becomes a BigDecimal through NumberUtils.parseDecimal;
                        // a null result is rejected after the loop.
                        quantity = NumberUtils.parseDecimal(XmlUtils.readText(parser));
                        break;
                    // InformF1F2 gives both parts at once: the pair's key becomes informA and its
                    // body becomes informB.
                    case "InformF1F2":
                        final PairDto informF1F2 = ActWriteOffXml3.INSTANCE.parse(parser);
                        informA = informF1F2.getKey();
                        informB = informF1F2.getBody();
                        break;
                    case "InformB":
                        // InformB fills only informB and leaves informA null; if both InformF1F2
                        // and InformB appear, the later one sets informB.
                        informB = InformF2Xml.INSTANCE.readInformF2(parser);
                        break;
                    case "MarkCodeInfo":
                        // The mark list is replaced, not extended, so with several MarkCodeInfo
                        // elements only the last one counts.
                        markNumbers = CommonMarkCodesXml.INSTANCE.readMarkCodes(parser);
                        break;
                    default:
                        XmlUtils.skipSubTree(parser);
                        break;
                }
            }

            // Identity, Quantity and one of InformF1F2 or InformB are required; informA and the
            // marks are optional.
            if (uid == null) {
                throw new XmlParseException();
            }
            if (quantity == null) {
                throw new XmlParseException();
            }
            if (informB == null) {
                throw new XmlParseException();
            }

            return new WriteOffDocument.WriteOffPosition(uid, quantity, informA, informB, markNumbers, null);
        }

        /**
         * Конвертация позиции документа актачки в XML
         *
         * @param xmlDocument Document XML документ
         * @param documentsNode Node узел документа XML
         * @param positionDto WriteOffDocument.WriteOffPosition разобранный тег позиции документа актачки
         * @param version ApiVersion версия api-шки егайс
         * @return Node XML-нода  тега позиции документа актачки
         */
        public Node write(
                final Document xmlDocument, final Node documentsNode,
                final WriteOffDocument.WriteOffPosition positionDto, final ApiVersion version
        ) {
            // Same version mapping as in the outer write methods, so the position matches the
            // namespace of its Content parent.
            final String namespace;

            switch (version) {
                case V1:
                    namespace = "http://fsrar.ru/WEGAIS/ActWriteOff";
                    break;
                case V2:
                    namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v2";
                    break;
                case V3:
                    namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            final Node positionNode = XmlUtils.createElementNs(xmlDocument, documentsNode, namespace, "awr", "Position");

            XmlUtils.appendTextElement(
                    xmlDocument, documentsNode, positionNode, namespace, "awr", "Identity", positionDto.getPositionUid()
            );
            // Quantity is written with MoneyFormatter.toIntegerString, while parse reads it with
            // NumberUtils.parseDecimal, so a round trip depends on both.
            XmlUtils.appendTextElement(
                    xmlDocument, documentsNode, positionNode, namespace, "awr", "Quantity",
                    MoneyFormatter.toIntegerString(positionDto.getQuantity())
            );

            // V1 writes only informB inside InformB and drops informA; V2 and V3 write both parts
            // inside InformF1F2, the same shapes that parse accepts.
            switch (version) {
                case V1: {
                    final Node informNode = XmlUtils.createElementNs(xmlDocument, documentsNode, namespace, "awr", "InformB");
                    InformF2Xml.INSTANCE.writeInformF2(xmlDocument, documentsNode, informNode, positionDto.getInformB(), version);

                    positionNode.appendChild(informNode);
                    break;
                }
                case V2:
                case V3: {
                    final Node informNode = XmlUtils.createElementNs(xmlDocument, documentsNode, namespace, "awr", "InformF1F2");

                    final PairDto pairDto = new PairDto(positionDto.getInformA(), positionDto.getInformB());
                    ActWriteOffXml3.INSTANCE.write(xmlDocument, documentsNode, informNode, pairDto, version);

                    positionNode.appendChild(informNode);
                    break;
                }
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // MarkCodeInfo is written only for V3 and only when marks exist, so marks on a V1 or
            // V2 position never reach the XML.
            if (version == ApiVersion.V3
                    && !positionDto.getMarks().isEmpty()) {
                final Node markCodeInfoNode = XmlUtils.createElementNs(
                        xmlDocument, documentsNode, namespace, "awr", "MarkCodeInfo"
                );
                CommonMarkCodesXml.INSTANCE.writeMarkCodes(
                        xmlDocument, documentsNode, markCodeInfoNode, positionDto.getMarks()
                );
                positionNode.appendChild(markCodeInfoNode);
            }

            return positionNode;
        }
    }
}
