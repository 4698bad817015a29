/*
 * Converts an organisation reference in the ClientRef_v2 XML namespace to and from OrgInfoDto.
 * read walks a pull parser over the enclosing element and passes the child whose tag names the
 * organisation form (TS, FO, FL or UL) to readOrgInfo. readOrgInfo gathers the known fields, hands
 * the address to OrgAddressXml and checks the required values. write does the reverse on a DOM
 * document: it builds an element named after the form, fills its children and attaches it to the
 * given parent once it is complete. The class keeps no state and is used through its single
 * INSTANCE.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import kotlin.jvm.internal.Intrinsics;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.AddressDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.Client;

public final class ClientRefV2Xml {
    public static final ClientRefV2Xml INSTANCE = new ClientRefV2Xml();

    private ClientRefV2Xml() {}

    /**
     * Expects the parser on the start tag of the enclosing element, because the first next() moves
     * into its children. The loop stops at the first END_TAG, which is the enclosing element's end
     * tag only when every child branch has consumed its own subtree. Throws XmlParseException when
     * no organisation was read.
     */
    public final OrgInfoDto read(XmlPullParser parser) throws XmlParseException, XmlPullParserException, IOException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");
        OrgInfoDto orgInfoDto = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Elements from any other namespace are skipped whole, so they cannot be mistaken for
            // a form tag.
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ClientRef_v2")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            String name = parser.getName();
            // A missing tag name is treated like an unknown one
            switch (name != null ? name : "") {
                // When several form elements appear, each later one replaces the result of the
                // earlier one.
                case "TS":
                    orgInfoDto = readOrgInfo(parser, Client.ClientType.TS);
                    break;
                case "FO":
                    orgInfoDto = readOrgInfo(parser, Client.ClientType.FO);
                    break;
                case "FL":
                    orgInfoDto = readOrgInfo(parser, Client.ClientType.FL);
                    break;
                case "UL":
                    orgInfoDto = readOrgInfo(parser, Client.ClientType.UL);
                    break;
                default:
                    orgInfoDto = null;
                    break;
            }
        }
        if (orgInfoDto == null) {
            throw new XmlParseException();
        }
        return orgInfoDto;
    }

    /**
     * Reads the children of one form element into local variables, and a repeated child overwrites
     * the earlier value. Each recognised branch must consume its element; otherwise the loop would
     * end on that child's end tag instead of the form element's.
     */
    private OrgInfoDto readOrgInfo(XmlPullParser parser, Client.ClientType type)
            throws XmlParseException, XmlPullParserException, IOException {
        String clientRegId = null;
        String fullName = null;
        String shortName = null;
        String identity = null;
        String kpp = null;
        AddressDto address = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ClientRef_v2")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            String name = parser.getName();
            // A missing tag name is treated like an unknown one
            switch (name != null ? name : "") {
                case "ClientRegId":
                    clientRegId = XmlUtils.readText(parser);
                    break;
                case "FullName":
                    fullName = XmlUtils.readText(parser);
                    break;
                case "ShortName":
                    shortName = XmlUtils.readText(parser);
                    break;
                // INN and TSNUM both fill identity, so whichever appears later in the document
                // wins. The value lands in the DTO's INN position, which write emits as INN.
                case "INN":
                    identity = XmlUtils.readText(parser);
                    break;
                case "KPP":
                    kpp = XmlUtils.readText(parser);
                    break;
                case "TSNUM":
                    identity = XmlUtils.readText(parser);
                    break;
                case "address":
                    address = OrgAddressXml.INSTANCE.readOrgAddress(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }
        // ClientRegId, FullName and address are required for every form, and KPP only for UL. For
        // example, an FL element with ClientRegId, FullName and address but no KPP passes, while
        // the same content under UL throws XmlParseException.
        if (clientRegId == null) {
            throw new XmlParseException();
        }
        if (fullName == null) {
            throw new XmlParseException();
        }
        if (Intrinsics.areEqual(type, Client.ClientType.UL) && kpp == null) {
            throw new XmlParseException();
        }
        if (address == null) {
            throw new XmlParseException();
        }

        // The form goes first. The second, eighth and ninth positions, which PartyParser.readV1
        // fills with Identity, UNP and RNN, stay null because this namespace's reader has no
        // fields for them.
        return new OrgInfoDto(type,
                null,
                clientRegId,
                fullName,
                shortName,
                identity,
                kpp,
                null,
                null,
                address);
    }

    /**
     * Builds the form element and adds its ClientRegId and FullName children. ShortName, INN and
     * KPP follow only when non-null, then the address, so the children appear in that call order.
     * parentNode receives the element last, after it is complete.
     */
    public final void write(
            Document document,
            Node xmlnsNode,
            Node parentNode,
            OrgInfoDto orgInfoDto
    ) {
        Intrinsics.checkParameterIsNotNull(document, "document");
        Intrinsics.checkParameterIsNotNull(xmlnsNode, "xmlnsNode");
        Intrinsics.checkParameterIsNotNull(parentNode, "parentNode");
        Intrinsics.checkParameterIsNotNull(orgInfoDto, "orgInfoDto");

        String typeName = null;
        Client.ClientType orgForm = orgInfoDto.getOrgForm();
        // A null form, or any constant not matched below, leaves typeName null. write then throws
        // XmlParseException even though that checked exception is not declared.
        if (orgForm != null) {
            switch (orgForm) {
                case FO:
                    typeName = "FO";
                    break;
                case TS:
                    typeName = "TS";
                    break;
                case FL:
                    typeName = "FL";
                    break;
                case UL:
                    typeName = "UL";
                    break;
            }
        }
        if (typeName == null) {
            throw sneakyThrow(new XmlParseException());
        }
        Node orgNode = XmlUtils.createElementNs(document,
                xmlnsNode,
                "http://fsrar.ru/WEGAIS/ClientRef_v2",
                "oref",
                typeName);

        XmlUtils.appendTextElement(document,
                xmlnsNode,
                orgNode,
                "http://fsrar.ru/WEGAIS/ClientRef_v2",
                "oref",
                "ClientRegId",
                orgInfoDto.getClientRegId());
        XmlUtils.appendTextElement(document,
                xmlnsNode,
                orgNode,
                "http://fsrar.ru/WEGAIS/ClientRef_v2",
                "oref",
                "FullName",
                orgInfoDto.getFullName());

        if (orgInfoDto.getShortName() != null) {
            XmlUtils.appendTextElement(document,
                    xmlnsNode,
                    orgNode,
                    "http://fsrar.ru/WEGAIS/ClientRef_v2",
                    "oref",
                    "ShortName",
                    orgInfoDto.getShortName());
        }

        if (orgInfoDto.getInn() != null) {
            XmlUtils.appendTextElement(document,
                    xmlnsNode,
                    orgNode,
                    "http://fsrar.ru/WEGAIS/ClientRef_v2",
                    "oref",
                    "INN",
                    orgInfoDto.getInn());
        }

        if (orgInfoDto.getKpp() != null) {
            XmlUtils.appendTextElement(document,
                    xmlnsNode,
                    orgNode,
                    "http://fsrar.ru/WEGAIS/ClientRef_v2",
                    "oref",
                    "KPP",
                    orgInfoDto.getKpp());
        }

        // OrgAddressXml fills the address element in the V2 layout before it is attached to the
        // form element.
        Node addressNode = XmlUtils.createElementNs(document,
                xmlnsNode,
                "http://fsrar.ru/WEGAIS/ClientRef_v2",
                "oref",
                "address");
        OrgAddressXml.INSTANCE.writeOrgAddress(document,
                xmlnsNode,
                addressNode,
                orgInfoDto.getAddress(),
                ApiVersion.V2);
        orgNode.appendChild(addressNode);
        parentNode.appendChild(orgNode);
    }

    // Throws the given exception without declaring it, so write keeps no throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, so the original exception object
        // is thrown unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
