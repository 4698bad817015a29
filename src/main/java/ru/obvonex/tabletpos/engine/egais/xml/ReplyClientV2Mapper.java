/*
 * Parses the _v2 client reply, which has the same Clients/Client shape as the first version but
 * its own namespace and record type. parse finds Clients among the children of the current
 * element. parseClients reads each Client with ClientInfoXml.readClientInfo into an
 * OrgInfoRequestDto, and the list becomes a ClientsListDto. Elements in the first-version
 * namespace are not matched here.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ClientsListDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoRequestDto;
import kotlin.jvm.internal.Intrinsics;

public final class ReplyClientV2Mapper {
    public static final ReplyClientV2Mapper INSTANCE = new ReplyClientV2Mapper();

    private ReplyClientV2Mapper() {
    }

    /**
     * Does not fail when Clients is missing; the result then wraps an empty list. A repeated
     * Clients element replaces the earlier list.
     */
    public final ClientsListDto parse(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<OrgInfoRequestDto> clients = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && Intrinsics.areEqual((Object) parser.getNamespace(), (Object)"http://fsrar.ru/WEGAIS/ReplyClient_v2")) {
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
        return new ClientsListDto(clients);
    }

    /**
     * Each Client adds one entry in document order, so three Client elements give a list of three.
     */
    private List<OrgInfoRequestDto> parseClients(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<OrgInfoRequestDto> clients = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && Intrinsics.areEqual((Object) parser.getNamespace(), (Object)"http://fsrar.ru/WEGAIS/ReplyClient_v2")) {
                String name = parser.getName();
                // a tag without a name is skipped like an unknown one
                switch (name == null ? "" : name) {
                    case "Client": {
                        clients.add(ClientInfoXml.INSTANCE.readClientInfo(parser));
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
