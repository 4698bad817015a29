/*
 * Parses a client-info block into an OrgInfoRequestDto using a pull parser. The caller places the
 * parser on the block's start tag, and readClientInfo walks its direct children in the
 * ClientRef_v2 namespace. Scalar fields are read as text, OrgInfoV2 goes to ClientRefV2Xml, each
 * address goes to OrgAddressXml, and VersionWB is mapped through WayBillTypeMapper2. Only the
 * organisation info is mandatory.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.AddressDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoRequestDto;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillType;

/**
 * Holds no state, so the single INSTANCE can be shared between callers.
 */
public final class ClientInfoXml {

    public static final ClientInfoXml INSTANCE = new ClientInfoXml();

    private ClientInfoXml() {
    }

    /**
     * The parser must sit on the enclosing start tag; on return it sits on that element's end tag.
     * A repeated child element overwrites the value read earlier.
     */
    public final OrgInfoRequestDto readClientInfo(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");

        String identity = null;
        OrgInfoDto orgInfo = null;
        List<AddressDto> addresses = null;
        String state = null;
        WaybillType waybillVersion = null;

        // Each branch below must consume its child up to the child's end tag, otherwise that end
        // tag would be taken for the parent's and stop the loop early. Text and other non-tag
        // events are ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // A child in any other namespace is skipped whole, even if its local name matches
                // one of the cases.
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ClientRef_v2")) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "Identity":
                            identity = XmlUtils.readText(parser);
                            break;
                        case "OrgInfoV2":
                            orgInfo = ClientRefV2Xml.INSTANCE.read(parser);
                            break;
                        case "addresslist":
                            addresses = readAddressList(parser);
                            break;
                        case "State":
                            state = XmlUtils.readText(parser);
                            break;
                        case "VersionWB":
                            String versionText = XmlUtils.readText(parser);
                            // Fails fast if the version text is null, before it reaches the
                            // mapper.
                            Intrinsics.checkExpressionValueIsNotNull(versionText, "readText(parser)");
                            waybillVersion = WayBillTypeMapper2.instance.parseWayBillType(versionText);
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
        // Identity, addresses, state and version may stay null, but a block without OrgInfoV2 is
        // rejected.
        if (orgInfo == null) {
            throw new XmlParseException();
        }

        return new OrgInfoRequestDto(identity, orgInfo, addresses, state, waybillVersion);
    }

    /**
     * Collects every ClientRef_v2 "address" child in document order and skips everything else. An
     * empty addresslist gives an empty list, while a missing one leaves the caller's value null.
     */
    private final List<AddressDto> readAddressList(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<AddressDto> addresses = new ArrayList();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ClientRef_v2")) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "address":
                            addresses.add(OrgAddressXml.INSTANCE.readOrgAddress(parser));
                            continue;
                    }
                }
                XmlUtils.skipSubTree(parser);
            }
        }
        return addresses;
    }

}
