/*
 * Reads and writes the ConfirmTicket document, the confirmation ticket for a waybill.
 * readTicketDocument takes the Identity and hands the Header element to readTicketHeader, which
 * collects the confirmation status, ticket number, date, waybill registration id and note. The
 * writer builds the same structure in the DOM: a ConfirmTicket wrapper, then Identity, then a
 * Header assembled by buildHeaderNode. Status labels pass through AcceptanceConverter and dates
 * use the yyyy-MM-dd pattern in both directions, so written output can be read back.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.DateUtils;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.TicketDocument;
import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;

/**
 * Подтверждение получения накладной.
 */
public final class TicketDocumentXml {
    public static final TicketDocumentXml INSTANCE = new TicketDocumentXml();

    private TicketDocumentXml() {
    }

    /**
     * @throws XmlParseException если не удалось распарсить
     */
    public TicketDocument readTicketDocument(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String uid = null;
        TicketDocument.TicketHeader header = null;
        // This is called on the ConfirmTicket start tag and the loop ends at its end tag, so every
        // child, Header included, must be consumed up to its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ConfirmTicket")) {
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
                    uid = XmlUtils.readText(parser);
                    break;
                case "Header":
                    header = readTicketHeader(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }
        // Header is required but Identity is optional, so uid may be null.
        if (header == null) throw new XmlParseException();
        return new TicketDocument(uid, header);
    }

    /**
     * @throws XmlParseException если не удалось распарсить
     */
    private TicketDocument.TicketHeader readTicketHeader(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        ConfirmationResult confirmStatus = null;
        String number = null;
        Date date = null;
        String regId = null;
        String comment = null;
        // This is the same walk as the outer reader one level down, limited to the ConfirmTicket
        // namespace.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ConfirmTicket")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            String name = parser.getName();
            if (name == null) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            switch (name) {
                case "IsConfirm":
                    // A status that converts to null is treated as missing and fails the check
                    // below.
                    confirmStatus = AcceptanceConverter.INSTANCE.parse(XmlUtils.readText(parser));
                    break;
                case "TicketNumber":
                    number = XmlUtils.readText(parser);
                    break;
                case "TicketDate":
                    try {
                        // The class is written out in full because the imported DateUtils is the
                        // project's own formatter. Locale.US with a numeric pattern keeps parsing
                        // independent of the device locale, and a ParseException is wrapped so
                        // that callers see only XmlParseException.
                        date = org.apache.commons.lang3.time.DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                    } catch (ParseException e) {
                        throw new XmlParseException(e);
                    }
                    break;
                case "WBRegId":
                    regId = XmlUtils.readText(parser);
                    break;
                case "Note":
                    comment = XmlUtils.readText(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }
        // Status, number, date and registration id are required, while Note may be absent and
        // stays null.
        if (confirmStatus == null) throw new XmlParseException();
        if (number == null) throw new XmlParseException();
        if (date == null) throw new XmlParseException();
        if (regId == null) throw new XmlParseException();
        return new TicketDocument.TicketHeader(confirmStatus, number, date, regId, comment);
    }

    public void writeTicketDocument(Document xmlDocument, Node documentsNode, Node node, TicketDocument confirmTicketDto) {
        // The wrapper is in the document namespace with prefix ns. Its children use the
        // ConfirmTicket namespace with prefix wt, which is the only namespace the reader keeps.
        Node confirmTicketNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", "ConfirmTicket");
        node.appendChild(confirmTicketNode);

        XmlUtils.appendTextElement(xmlDocument, documentsNode, confirmTicketNode, "http://fsrar.ru/WEGAIS/ConfirmTicket", "wt", "Identity", confirmTicketDto.getUid());
        confirmTicketNode.appendChild(buildHeaderNode(xmlDocument, documentsNode, confirmTicketDto));
    }

    private Node buildHeaderNode(Document document, Node node, TicketDocument confirmTicketDto) {
        Node headerNode = XmlUtils.createElementNs(document, node, "http://fsrar.ru/WEGAIS/ConfirmTicket", "wt", "Header");

        // The element names and the yyyy-MM-dd date pattern mirror readTicketHeader, so a written
        // header parses back, with the date reduced to its day. Note is written whatever its
        // value.
        XmlUtils.appendTextElement(document, node, headerNode, "http://fsrar.ru/WEGAIS/ConfirmTicket", "wt", "IsConfirm", AcceptanceConverter.INSTANCE.toLabel(confirmTicketDto.getHeader().getConfirmStatus()));
        XmlUtils.appendTextElement(document, node, headerNode, "http://fsrar.ru/WEGAIS/ConfirmTicket", "wt", "TicketNumber", confirmTicketDto.getHeader().getNumber());
        XmlUtils.appendTextElement(document, node, headerNode, "http://fsrar.ru/WEGAIS/ConfirmTicket", "wt", "TicketDate", DateUtils.formatDate(confirmTicketDto.getHeader().getDate(), "yyyy-MM-dd"));
        XmlUtils.appendTextElement(document, node, headerNode, "http://fsrar.ru/WEGAIS/ConfirmTicket", "wt", "WBRegId", confirmTicketDto.getHeader().getRegistrationId());
        XmlUtils.appendTextElement(document, node, headerNode, "http://fsrar.ru/WEGAIS/ConfirmTicket", "wt", "Note", confirmTicketDto.getHeader().getComment());

        return headerNode;
    }

}
