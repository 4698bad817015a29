/*
 * Parses a reply that lists client organisations in the ReplyClient namespace. parse finds the
 * Clients element among the children of the current element. parseClients turns each Client into
 * an OrgInfoDto with PartyParser.readV1, and the list is wrapped in ClientsDto. There is no
 * writer.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ClientsDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import kotlin.jvm.internal.Intrinsics;

public final class ReplyClientMapper {
    public static final ReplyClientMapper INSTANCE = new ReplyClientMapper();

    private ReplyClientMapper() {
    }

    /**
     * No element is required: without Clients the result holds an empty list, and if Clients
     * occurs twice the later list wins.
     */
    public final ClientsDto parse(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<OrgInfoDto> clients = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/ReplyClient")) {
                String name = parser.getName();
                // a tag without a name is skipped like an unknown one
                switch (name == null ? "" : name) {
                    case "Clients": {
                        clients = parseClients(parser);
                        break;
                    }

                    default:
                        XmlUtils.skipSubTree(parser);
                }

            }
        }
        return new ClientsDto(clients);

    }

    /**
     * Clients are kept in document order, one entry per Client element. Other names in the
     * namespace are skipped together with their content.
     */
    private List<OrgInfoDto> parseClients(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<OrgInfoDto> clients = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/ReplyClient")) {
                String name = parser.getName();
                // a tag without a name is skipped like an unknown one
                switch (name == null ? "" : name) {
                    case "Client": {
                        clients.add(PartyParser.INSTANCE.readV1(parser));
                        break;
                    }
                    default:
                        XmlUtils.skipSubTree(parser);
                }

            }
        }
        return clients;
    }
}
