/*
 * Converts EGAIS waybill acts between XML and the WaybillDocument model: pull-parser events are
 * read into the model, and the model is written out as DOM elements. Reading goes down the tree.
 * parse handles the act's children, passes Header to parseHeader and Content to readPositions, and
 * readPositions passes each Position to the nested position reader; each loop returns at the end
 * tag that closes its own element. Writing goes the other way: writeAct builds the act element
 * with Identity, the Header from writeHeader and the Content from writeContent, which calls
 * writePosition for each position. ApiVersion is passed through every call: when reading it comes
 * from the namespaces of matched tags, and when writing it selects the namespace and some element
 * names.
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
import ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument.WaybillHeader;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument.WaybillPosition;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.NumberUtils;

/**
 * Reads and writes the EGAIS WayBillAct document (ActTTNSingle namespaces, versions 1 to 3).
 */
public final class WayBillActXml {

    /**
     * The constructor is private, so every caller uses this one shared instance; the class keeps
     * no other state.
     */
    public static final WayBillActXml INSTANCE = new WayBillActXml();

    private WayBillActXml() {
    }

    /**
     * The parser must be on the start tag of the act element, and it is left on that element's end
     * tag. Identity and Content are optional, so uid and positions in the result may be null,
     * while a missing Header or a missing version fails the parse.
     */
    public final WaybillDocument parse(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String uid = null;
        WaybillHeader header = null;
        List<WaybillPosition> positions = null;
        ApiVersion apiVersion = (ApiVersion) null;

        // Each matched child is consumed to its own end tag by readText, a sub-reader or
        // skipSubTree, so the first END_TAG this loop sees is the act element's own. Text and
        // other events are passed over by the check below.
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            // Start tags from other namespaces are neither read nor skipped
            if (!("http://fsrar.ru/WEGAIS/ActTTNSingle".equals(parser.getNamespace()) ||
                    "http://fsrar.ru/WEGAIS/ActTTNSingle_v2".equals(parser.getNamespace()) ||
                    "http://fsrar.ru/WEGAIS/ActTTNSingle_v3".equals(parser.getNamespace())))
                continue;
            // The version is reassigned on every matched start tag. The value given to
            // readPositions therefore comes from the Content tag's own namespace, and the value
            // stored in the result comes from the last matched child.
            String namespace = parser.getNamespace();

            if ((namespace != null)) {

                switch (namespace) {
                    case "http://fsrar.ru/WEGAIS/ActTTNSingle":
                        apiVersion = ApiVersion.V1;
                        break;
                    case "http://fsrar.ru/WEGAIS/ActTTNSingle_v2":
                        apiVersion = ApiVersion.V2;
                        break;
                    case "http://fsrar.ru/WEGAIS/ActTTNSingle_v3":
                        apiVersion = ApiVersion.V3;
                        break;
                    default:
                        apiVersion = null;
                        break;
                }

            } else {

                apiVersion = null;
            }

            String name = parser.getName();

            if ((name != null)) {

                switch (name) {
                    case "Identity":
                        uid = XmlUtils.readText(parser);
                        continue;
                    case "Header":
                        header = parseHeader(parser);
                        continue;
                    case "Content":
                        positions = readPositions(parser, apiVersion);
                        continue;
                }
            }

            // Matched tags with any other name are consumed whole here, so their inner end tags
            // cannot stop the loop early.
            XmlUtils.skipSubTree(parser);
        }

        if (header == null)
            throw new XmlParseException();

        // The version stays null only when no child in the three accepted namespaces was seen, for
        // example when the act element is empty.
        if (apiVersion == null)
            throw new XmlParseException();

        return new WaybillDocument(uid, header, positions, apiVersion);
    }

    /**
     * The parser is on the Header start tag and returns on its end tag. If an element repeats, the
     * later value overwrites the earlier one. ACTNUMBER, ActDate and WBRegId are required, while
     * IsAccept and Note may be absent and stay null.
     */
    private final WaybillHeader parseHeader(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        WayBillConfirmation.AcceptanceState acceptanceState = (WayBillConfirmation.AcceptanceState) null;
        String number = (String) null;
        Date creationDate = (Date) null;
        String registrationId = (String) null;
        String comment = (String) null;

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if (!("http://fsrar.ru/WEGAIS/ActTTNSingle".equals(parser.getNamespace()) ||
                    "http://fsrar.ru/WEGAIS/ActTTNSingle_v2".equals(parser.getNamespace()) ||
                    "http://fsrar.ru/WEGAIS/ActTTNSingle_v3".equals(parser.getNamespace())))
                continue;

            String name = parser.getName();

            if ((name != null)) {

                switch (name) {
                    case "IsAccept":
                        acceptanceState = AcceptTypeMapper.INSTANCE.fromString(XmlUtils.readText(parser));
                        continue;
                    case "ACTNUMBER":
                        number = XmlUtils.readText(parser);
                        continue;
                    case "ActDate":
                        try {
                            // The text is parsed with the single pattern yyyy-MM-dd under
                            // Locale.US. Text that does not fit the pattern raises ParseException,
                            // which is rethrown as the cause of an XmlParseException, so a bad
                            // date fails the whole parse instead of leaving creationDate null.
                            creationDate = org.apache.commons.lang3.time.DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                        } catch (ParseException e) {
                            throw new XmlParseException(e);
                        }

                        continue;
                    case "WBRegId":
                        registrationId = XmlUtils.readText(parser);
                        continue;
                    case "Note":
                        comment = XmlUtils.readText(parser);
                        continue;
                }
            }

            XmlUtils.skipSubTree(parser);
        }

        if (number == null)
            throw new XmlParseException();

        if (creationDate == null)
            throw new XmlParseException();

        if (registrationId == null)
            throw new XmlParseException();

        return new WaybillHeader(acceptanceState, number, creationDate, registrationId, comment);
    }

    /**
     * The parser is on the Content start tag. The method always returns a new list, in document
     * order, and the list is empty rather than null when Content holds no Position.
     */
    private final List<WaybillPosition> readPositions(final XmlPullParser parser, final ApiVersion apiVersion) throws XmlParseException, IOException, XmlPullParserException {
        List<WaybillPosition> result = (List) (new ArrayList());


        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if (!("http://fsrar.ru/WEGAIS/ActTTNSingle".equals(parser.getNamespace()) ||
                    "http://fsrar.ru/WEGAIS/ActTTNSingle_v2".equals(parser.getNamespace()) ||
                    "http://fsrar.ru/WEGAIS/ActTTNSingle_v3".equals(parser.getNamespace())))
                continue;

            String name = parser.getName();

            if ((name != null) && name.equals("Position")) {
                // Every Position gets the version taken from the Content tag's namespace.
                result.add(WayBillPositionXml.INSTANCE.readPosition(parser, apiVersion));
            } else {
                XmlUtils.skipSubTree(parser);
            }
        }
        return result;
    }

    /**
     * Reads and writes one Position element. WayBillActXml uses it through INSTANCE both when it
     * reads Content and when it writes Content.
     */
    public static final class WayBillPositionXml {

        public static final WayBillPositionXml INSTANCE = new WayBillPositionXml();

        private WayBillPositionXml() {
        }

        /**
         * The parser is on a Position start tag and returns on its end tag. Identity, one of the
         * two registration-id elements and RealQuantity must all be present or XmlParseException
         * is thrown, and MarkInfo is optional.
         */
        public final WaybillPosition readPosition(final XmlPullParser parser, final ApiVersion apiVersion) throws XmlParseException, IOException, XmlPullParserException {
            String uid = null;
            String informBRegId = null;
            BigDecimal realQuantity = (BigDecimal) null;
            List<String> codes = (List) null;

            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                if (!("http://fsrar.ru/WEGAIS/ActTTNSingle".equals(parser.getNamespace()) ||
                        "http://fsrar.ru/WEGAIS/ActTTNSingle_v2".equals(parser.getNamespace()) ||
                        "http://fsrar.ru/WEGAIS/ActTTNSingle_v3".equals(parser.getNamespace())))
                    continue;

                String name = parser.getName();

                if ((name != null)) {

                    switch (name) {
                        case "Identity":
                            uid = XmlUtils.readText(parser);
                            continue;
                        // Both element names fill the same field, because writePosition writes
                        // InformBRegId for V1 and InformF2RegId for V2 and V3. If both appear, the
                        // later one wins.
                        case "InformBRegId":
                        case "InformF2RegId":
                            informBRegId = XmlUtils.readText(parser);
                            continue;
                        case "RealQuantity":
                            realQuantity = NumberUtils.parseDecimal(XmlUtils.readText(parser));
                            continue;
                        // The list is created at the first MarkInfo, and each further MarkInfo
                        // appends to it. A position without MarkInfo therefore gets a null list,
                        // not an empty one, and two MarkInfo elements with 2 and 3 codes give one
                        // list of 5.
                        case "MarkInfo":
                            if (codes == null) {
                                codes = (List) (new ArrayList());
                            }

                            codes.addAll(CommonMarkCodesXml.INSTANCE.readMarkCodes(parser));

                            continue;
                    }
                }

                XmlUtils.skipSubTree(parser);
            }

            if (uid == null)
                throw new XmlParseException();

            if (informBRegId == null)
                throw new XmlParseException();

            if (realQuantity == null)
                throw new XmlParseException();
            else
                return new WaybillPosition(uid, informBRegId, realQuantity, codes);

        }


        /**
         * Builds the Position element completely and then appends it as the last child of node;
         * documentsNode is passed unchanged to every XmlUtils call. apiVersion must not be null,
         * because switching on a null enum throws NullPointerException.
         */
        public final void writePosition(final Document xmlDocument,
                                        final Node documentsNode,
                                        final Node node,
                                        final WaybillPosition wayBillActPositionDto,
                                        final ApiVersion apiVersion) {
            String namespace;

            switch (apiVersion) {
                case V1:

                    namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle";
                    break;

                case V2:
                    namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2";
                    break;

                case V3:
                    namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3";
                    break;

                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }

            // --------------------------------------------------------------------------------

            String informElementName;

            // This is the write side of the two names the reader accepts for the registration id.
            switch (apiVersion) {

                case V1:
                    informElementName = "InformBRegId";
                    break;

                case V2:
                    informElementName = "InformF2RegId";
                    break;

                case V3:
                    informElementName = "InformF2RegId";
                    break;

                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }

            // --------------------------------------------------------------------------------

            Node positionNode = XmlUtils.createElementNs(xmlDocument, documentsNode, namespace, "wa", "Position");
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, namespace, "wa", "Identity", wayBillActPositionDto.getPositionUid());
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, namespace, "wa", informElementName, wayBillActPositionDto.getInformBRegId());
            // getRealQuantity must not be null. Stripping trailing zeros and then printing in
            // plain form gives 2.500 as "2.5", and 10.00 becomes 1E+1 and then "10", so the output
            // has neither padding zeros nor an exponent.
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, namespace, "wa", "RealQuantity", wayBillActPositionDto.getRealQuantity().stripTrailingZeros().toPlainString());
            List<String> marks = wayBillActPositionDto.getMarks();
            List<String> nonEmptyMarks;

            if (marks != null) {

                if (!marks.isEmpty()) {
                    nonEmptyMarks = marks;
                } else {
                    nonEmptyMarks = null;
                }
            } else {
                nonEmptyMarks = null;
            }

            // The MarkInfo element is written only when there are mark codes
            if (nonEmptyMarks != null) {
                Node markInfoNode = XmlUtils.createElementNs(xmlDocument, documentsNode, namespace, "wa", "MarkInfo");
                CommonMarkCodesXml.INSTANCE.writeMarkCodes(xmlDocument, documentsNode, markInfoNode, nonEmptyMarks);
                // Children are added in the order Identity, registration id, RealQuantity, then
                // MarkInfo when it is present.
                positionNode.appendChild(markInfoNode);
            }

            node.appendChild(positionNode);

        }
    }


    /**
     * The act element itself uses the WB_DOC_SINGLE_01 namespace with prefix ns and a
     * version-specific name. Its children use the version's ActTTNSingle namespace with prefix wa,
     * which is the set of namespaces parse accepts for children.
     */
    public final void writeAct(final Document xmlDocument,
                               final Node documentsNode,
                               final Node node,
                               final WaybillDocument wayBillActDto,
                               final ApiVersion apiVersion) {
        String namespace;

        switch (apiVersion) {

            case V1:
                namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle";
                break;

            case V2:
                namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2";
                break;

            case V3:
                namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3";
                break;

            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }

        // --------------------------------------------------------------------------------

        String elementName;

        switch (apiVersion) {

            case V1:
                elementName = "WayBillAct";
                break;

            case V2:
                elementName = "WayBillAct_v2";
                break;

            case V3:
                elementName = "WayBillAct_v3";
                break;

            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }

        // --------------------------------------------------------------------------------

        Node actNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", elementName);
        // The act element is attached to node first and then receives Identity, Header and Content
        // in that order.
        node.appendChild(actNode);
        XmlUtils.appendTextElement(xmlDocument, documentsNode, actNode, namespace, "wa", "Identity", wayBillActDto.getUid());
        actNode.appendChild(writeHeader(xmlDocument, documentsNode, wayBillActDto, apiVersion));
        actNode.appendChild(writeContent(xmlDocument, documentsNode, wayBillActDto, apiVersion));
    }

    /**
     * Returns the Content element unattached, and the caller appends it. When getPositions() is
     * null or empty, the result is an empty Content element.
     */
    private final Node writeContent(Document xmlDocument, Node documentsNode, WaybillDocument wayBillActDto, ApiVersion apiVersion) {

        String namespace;

        switch (apiVersion) {
            case V1:
                namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle";
                break;

            case V2:
                namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2";
                break;

            case V3:
                namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3";
                break;

            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }

        Node contentNode = XmlUtils.createElementNs(xmlDocument, documentsNode, namespace, "wa", "Content");

        if (wayBillActDto.getPositions() != null)
            for (final WaybillPosition position : wayBillActDto.getPositions()) {
                WayBillPositionXml.INSTANCE.writePosition(xmlDocument, documentsNode, contentNode, position, apiVersion);
            }

        return contentNode;

    }

    /**
     * Returns the Header element unattached for writeAct to append. getHeader() must not be null,
     * since every line below dereferences it.
     */
    private final Node writeHeader(Document xmlDocument,
                                   Node documentsNode,
                                   WaybillDocument wayBillActDto,
                                   ApiVersion apiVersion) {

        String namespace;
        Node headerNode;

        switch (apiVersion) {

            case V1:
                namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle";
                break;

            case V2:
                namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2";
                break;

            case V3:
                namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3";
                break;

            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }

        headerNode = XmlUtils.createElementNs(xmlDocument, documentsNode, namespace, "wa", "Header");

        // IsAccept is left out when there is no doc type, just as parseHeader accepts a Header
        // without it.
        if (wayBillActDto.getHeader().getDocType() != null)
            XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode, namespace, "wa", "IsAccept", AcceptTypeMapper.INSTANCE.toXmlValue(wayBillActDto.getHeader().getDocType()));

        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode, namespace, "wa", "ACTNUMBER", wayBillActDto.getHeader().getNumber());
        // The date is written with the same yyyy-MM-dd pattern that parseHeader expects for
        // ActDate.
        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode, namespace, "wa", "ActDate", DateUtils.formatDate(wayBillActDto.getHeader().getCreationDate(), "yyyy-MM-dd"));
        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode, namespace, "wa", "WBRegId", wayBillActDto.getHeader().getRegistrationId());
        XmlUtils.appendTextElement(xmlDocument, documentsNode, headerNode, namespace, "wa", "Note", wayBillActDto.getHeader().getComment());
        return headerNode;
    }

}
