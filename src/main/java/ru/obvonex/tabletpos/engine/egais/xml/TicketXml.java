/*
 * Parses a Ticket-namespace operation result into a ResultDto. It reads the operation's name,
 * result, comment and date from the children of the current element, converting the result through
 * AcceptanceConverter and the date through DateParser. The method fails if any of name, result or
 * comment is missing.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ResultDto;
import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult;

public final class TicketXml {

    public static final TicketXml INSTANCE = new TicketXml();

    private TicketXml() {
    }

    /**
     * The parser must be on the enclosing start tag; on return it sits on that element's end tag.
     * Repeated children overwrite earlier values.
     */
    public final ResultDto readTicket(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");

        String operationName = null;
        ConfirmationResult operationResult = null;
        String operationComment = null;
        Date operationDate = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // Children outside the Ticket namespace are skipped with their subtrees.
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/Ticket")) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "OperationName":
                            operationName = XmlUtils.readText(parser);
                            break;
                        case "OperationResult":
                            // The raw text is passed straight to AcceptanceConverter, and a null
                            // from it counts as a missing result in the check below.
                            operationResult = AcceptanceConverter.INSTANCE.parse(XmlUtils.readText(parser));
                            break;
                        case "OperationComment":
                            operationComment = XmlUtils.readText(parser);
                            break;
                        case "OperationDate":
                            // A date that cannot be parsed is wrapped in XmlParseException, so
                            // callers only have to handle this method's declared exceptions.
                            try {
                                operationDate = DateParser.parseDate(XmlUtils.readText(parser));
                            } catch (ParseException e) {
                                throw new XmlParseException(e);
                            }
                            break;
                        default:
                            XmlUtils.skipSubTree(parser);
                            break;
                    }
                } else {
                    XmlUtils.skipSubTree(parser);
                }
            }
        }
        // OperationDate is not checked, so a ticket without it gives a ResultDto with a null date.
        if (operationName == null) {
            throw new XmlParseException();
        }
        if (operationResult == null) {
            throw new XmlParseException();
        }
        if (operationComment == null) {
            throw new XmlParseException();
        }

        return new ResultDto(operationName, operationResult, operationComment, operationDate);
    }

}
