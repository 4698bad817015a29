/*
 * Chooses between the two organisation-reference XML layouts by API version. V2 and V3 both go to
 * ClientRefV2Xml, while V1 is handled here with the older ClientRef namespace. In V1, readV1
 * collects a flat list of fields into an OrgInfoDto and writeV1 emits them. The V1 layout has no
 * wrapper element naming the organisation form, so V1 DTOs carry a null form and writeV1 writes
 * straight under the caller's parent node.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.AddressDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;

public final class PartyParser {
    public static final PartyParser INSTANCE = new PartyParser();

    private PartyParser() {}

    /**
     * Any version constant other than V1, V2 and V3 throws NoWhenBranchMatchedException. Both
     * readers begin with next(), so the parser must already be on the enclosing element's start
     * tag.
     */
    public final OrgInfoDto parse(XmlPullParser parser, ApiVersion version)
            throws XmlParseException, XmlPullParserException, IOException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");
        Intrinsics.checkParameterIsNotNull(version, "version");

        OrgInfoDto orgInfo;

        switch (version) {
            case V3:
            case V2:
                orgInfo = ClientRefV2Xml.INSTANCE.read(parser);
                break;
            case V1:
                orgInfo = PartyParser.INSTANCE.readV1(parser);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return orgInfo;
    }

    public final void write(
            Document document,
            Node xmlnsNode,
            Node parentNode,
            OrgInfoDto orgInfoDto,
            ApiVersion version
    ) {
        Intrinsics.checkParameterIsNotNull(document, "document");
        Intrinsics.checkParameterIsNotNull(xmlnsNode, "xmlnsNode");
        Intrinsics.checkParameterIsNotNull(parentNode, "parentNode");
        Intrinsics.checkParameterIsNotNull(orgInfoDto, "orgInfoDto");
        Intrinsics.checkParameterIsNotNull(version, "version");

        // Same split as parse: V2 and V3 share one writer, so a DTO is written the same way for
        // both versions.
        switch (version) {
            case V2:
            case V3:
                ClientRefV2Xml.INSTANCE.write(document, xmlnsNode, parentNode, orgInfoDto);
                break;
            case V1:
                writeV1(document, xmlnsNode, parentNode, orgInfoDto);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Reads the V1 children until the first END_TAG, which is the enclosing element's end tag only
     * when every recognised branch consumed its child. Unlike the V2 reader, Identity, INN, UNP
     * and RNN each have their own variable and no KPP rule applies. Only ClientRegId, FullName and
     * address are required.
     */
    public final OrgInfoDto readV1(XmlPullParser parser) throws XmlParseException, XmlPullParserException, IOException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");
        String identity = null;
        String clientRegId = null;
        String fullName = null;
        String shortName = null;
        String inn = null;
        String kpp = null;
        String unp = null;
        String rnn = null;
        AddressDto address = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Only the old namespace counts here, and elements in ClientRef_v2 or any other
            // namespace are skipped. As a result, a V2 document read as V1 leaves ClientRegId null
            // and fails the required-field checks.
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ClientRef")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            String name = parser.getName();
            // A missing tag name is treated like an unknown one
            switch (name != null ? name : "") {
                case "Identity":
                    identity = XmlUtils.readText(parser);
                    break;
                case "ClientRegId":
                    clientRegId = XmlUtils.readText(parser);
                    break;
                case "FullName":
                    fullName = XmlUtils.readText(parser);
                    break;
                case "ShortName":
                    shortName = XmlUtils.readText(parser);
                    break;
                case "INN":
                    inn = XmlUtils.readText(parser);
                    break;
                case "KPP":
                    kpp = XmlUtils.readText(parser);
                    break;
                case "UNP":
                    unp = XmlUtils.readText(parser);
                    break;
                case "RNN":
                    rnn = XmlUtils.readText(parser);
                    break;
                case "address":
                    address = OrgAddressXml.INSTANCE.readOrgAddress(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }
        if (clientRegId == null) {
            throw new XmlParseException();
        }
        if (fullName == null) {
            throw new XmlParseException();
        }
        if (address == null) {
            throw new XmlParseException();
        }
        // The form position is null because V1 has no form element. ClientRefV2Xml.write would
        // throw for such a DTO, since a null form leaves its typeName null, so V1-read data can
        // only be written back as V1.
        return new OrgInfoDto(null,
                identity,
                clientRegId,
                fullName,
                shortName,
                inn,
                kpp,
                unp,
                rnn,
                address);
    }

    /**
     * Writes every field unconditionally, unlike the V2 writer, which drops a null ShortName, INN
     * or KPP. What a null value produces depends on XmlUtils.appendTextElement. Fields go directly
     * under parentNode in the fixed order Identity, ClientRegId, FullName, ShortName, INN, KPP,
     * UNP, RNN, then address.
     */
    private void writeV1(
            Document document,
            Node xmlnsNode,
            Node parentNode,
            OrgInfoDto orgInfoDto
    ) {
        XmlUtils.appendTextElement(document,
                xmlnsNode,
                parentNode,
                "http://fsrar.ru/WEGAIS/ClientRef",
                "oref",
                "Identity",
                orgInfoDto.getIdentity());

        XmlUtils.appendTextElement(document,
                xmlnsNode,
                parentNode,
                "http://fsrar.ru/WEGAIS/ClientRef",
                "oref",
                "ClientRegId",
                orgInfoDto.getClientRegId());


        XmlUtils.appendTextElement(document,
                xmlnsNode,
                parentNode,
                "http://fsrar.ru/WEGAIS/ClientRef",
                "oref",
                "FullName",
                orgInfoDto.getFullName());

        XmlUtils.appendTextElement(document,
                xmlnsNode,
                parentNode,
                "http://fsrar.ru/WEGAIS/ClientRef",
                "oref",
                "ShortName",
                orgInfoDto.getShortName());

        XmlUtils.appendTextElement(document,
                xmlnsNode,
                parentNode,
                "http://fsrar.ru/WEGAIS/ClientRef",
                "oref",
                "INN",
                orgInfoDto.getInn());

        XmlUtils.appendTextElement(document,
                xmlnsNode,
                parentNode,
                "http://fsrar.ru/WEGAIS/ClientRef",
                "oref",
                "KPP",
                orgInfoDto.getKpp());

        XmlUtils.appendTextElement(document,
                xmlnsNode,
                parentNode,
                "http://fsrar.ru/WEGAIS/ClientRef",
                "oref",
                "UNP",
                orgInfoDto.getUnp());

        XmlUtils.appendTextElement(document,
                xmlnsNode,
                parentNode,
                "http://fsrar.ru/WEGAIS/ClientRef",
                "oref",
                "RNN",
                orgInfoDto.getRnn());

        // The address uses the V1 address layout and is appended last, after all the text fields.
        Node addressNode = XmlUtils.createElementNs(document,
                xmlnsNode,
                "http://fsrar.ru/WEGAIS/ClientRef",
                "oref",
                "address");
        OrgAddressXml.INSTANCE.writeOrgAddress(document,
                xmlnsNode,
                addressNode,
                orgInfoDto.getAddress(),
                ApiVersion.V1);
        parentNode.appendChild(addressNode);
    }
}
