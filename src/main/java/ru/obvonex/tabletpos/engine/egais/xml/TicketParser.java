/*
 * Reads one EGAIS ticket element from a pull parser into a TransferDto. It walks the ticket's
 * direct children and keeps the last value seen for each known tag. The nested Result element goes
 * to TicketResultParser and OperationResult goes to TicketXml. Both loops need every child to be
 * consumed up to and including its own end tag, so that the first END_TAG they see belongs to the
 * enclosing element. When a mandatory field is missing, parsing ends with XmlParseException
 * instead of returning a partly filled DTO.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ResultDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransferDto;
import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;
import ru.obvonex.tabletpos.engine.egais2.EgaisRequestType;

public final class TicketParser {
    /**
     * Stateless singleton: all parse state lives in locals of each call, so the one instance can
     * serve every caller.
     */
    public static final TicketParser INSTANCE = new TicketParser();

    private TicketParser() {
    }

    /**
     * Expects the parser to sit on the ticket's start tag and returns right after reading that
     * element's end tag.
     */
    public final TransferDto parseTicket(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {

        String ticketNamespace = "http://fsrar.ru/WEGAIS/Ticket";
        Date date = null;
        String identity = null;
        String replyId = null;
        String transportRegId = null;
        String regId = null;
        String docHash = null;
        EgaisRequestType requestType = null;
        TransferDto.ConclusionDto conclusion = null;
        // Every field starts as null. Only DocId and TransportId are checked after the loop, so a
        // ticket without TicketDate, DocType or Result still yields a TransferDto with nulls
        // there.
        ResultDto result = null;

        // Reads child elements until the enclosing end tag (3 = END_TAG, 2 = START_TAG)
        int eventType;
        while (true) {
            eventType = parser.next();
            if (eventType == 3) {
                break;
            }

            // Start tags in the Ticket namespace are dispatched or skipped, and start tags in any
            // other namespace are skipped. Text and other events fall through to the next read.
            if (parser.getEventType() == 2 && Intrinsics.areEqual(parser.getNamespace(), ticketNamespace)) {
                String tagName = parser.getName();
                if (tagName != null) {
                    // A repeated tag overwrites the earlier value. Each case ends with continue so
                    // that the matched element is not also handed to skipSubTree below.
                    switch (tagName) {
                        case "Result":
                            conclusion = TicketResultParser.INSTANCE.parseResult(parser);
                            continue;
                        case "DocHash":
                            docHash = XmlUtils.readText(parser);
                            continue;
                        case "DocType":
                            String docType = XmlUtils.readText(parser);
                            requestType = EgaisRequestTypeConverter.instance.parse(docType);
                            continue;
                        case "TicketDate":
                            try {
                                String time = XmlUtils.readText(parser);
                                // A ParseException from the date text is rewrapped, so callers
                                // only deal with XmlParseException, IOException and
                                // XmlPullParserException.
                                date = DateParser.parseDate(time);
                            } catch (ParseException e) {
                                throw new XmlParseException(e);
                            }
                            continue;
                        case "Identity":
                            identity = XmlUtils.readText(parser);
                            continue;
                        case "TransportId":
                            transportRegId = XmlUtils.readText(parser);
                            continue;
                        case "DocId":
                            replyId = XmlUtils.readText(parser);
                            continue;
                        case "RegID":
                            regId = XmlUtils.readText(parser);
                            continue;
                        case "OperationResult":
                            result = TicketXml.INSTANCE.readTicket(parser);
                            continue;
                    }
                }

                // Reached for Ticket-namespace tags that the switch does not list, or that have a
                // null name; their whole subtree is discarded.
                XmlUtils.skipSubTree(parser);
            } else if (parser.getEventType() == 2) {
                XmlUtils.skipSubTree(parser);
            }
        }

        // DocId and TransportId are the only mandatory children. They are checked in that order,
        // and either one missing raises XmlParseException with no message.
        if (replyId == null) {
            throw new XmlParseException();
        } else if (transportRegId == null) {
            throw new XmlParseException();
        } else {
            return new TransferDto(date, identity, replyId, transportRegId, regId, docHash, requestType, conclusion, result);
        }
    }

    /**
     * Parses a ticket's Result child into a ConclusionDto; parseTicket calls it with the parser on
     * that start tag, and it returns after the Result end tag.
     */
    public static final class TicketResultParser {
        public static final TicketResultParser INSTANCE = new TicketResultParser();

        private TicketResultParser() {
        }

        public final TransferDto.ConclusionDto parseResult(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {

            String ticketNamespace = "http://fsrar.ru/WEGAIS/Ticket";
            String conclusionName = "Conclusion";
            String conclusionDateName = "ConclusionDate";
            String commentsName = "Comments";
            ConfirmationResult confirmationResult = null;
            Date conclusionDate = null;
            String comments = null;

            int eventType;
            while (true) {
                eventType = parser.next();
                if (eventType == 3) {
                    break;
                }
                if (parser.getEventType() == 2 && Intrinsics.areEqual(parser.getNamespace(), ticketNamespace)) {
                    String tagName = parser.getName();
                    if (Intrinsics.areEqual(tagName, conclusionName)) {
                        // The text is mapped to a ConfirmationResult by AcceptanceConverter; if
                        // that yields null, the check after the loop rejects the Result.
                        confirmationResult = AcceptanceConverter.INSTANCE.parse(XmlUtils.readText(parser));
                    } else if (Intrinsics.areEqual(tagName, conclusionDateName)) {
                        try {
                            String t = XmlUtils.readText(parser);
                            conclusionDate = DateParser.parseDate(t);
                        } catch (ParseException e) {
                            throw new XmlParseException(e);
                        }
                    } else if (Intrinsics.areEqual(tagName, commentsName)) {
                        comments = XmlUtils.readText(parser);
                    } else {
                        XmlUtils.skipSubTree(parser);
                    }
                } else if (parser.getEventType() == 2) {
                    XmlUtils.skipSubTree(parser);
                }
            }

            // Unlike the outer ticket, all three children are mandatory here, so a Result lacking
            // Conclusion, ConclusionDate or Comments fails the whole ticket parse.
            if (confirmationResult == null) {
                throw new XmlParseException();
            } else if (conclusionDate == null) {
                throw new XmlParseException();
            } else if (comments == null) {
                throw new XmlParseException();
            } else {
                return new TransferDto.ConclusionDto(confirmationResult, conclusionDate, comments);
            }
        }
    }
}
