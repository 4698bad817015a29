/*
 * Reads and writes an organisation address made of eleven text elements. readOrgAddress accepts
 * elements in either the ClientRef or the ClientRef_v2 namespace and builds an AddressDto.
 * writeOrgAddress picks the namespace from the ApiVersion and appends every element under the
 * given parent with the "oref" prefix.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.AddressDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;

public final class OrgAddressXml {

    public static final OrgAddressXml INSTANCE = new OrgAddressXml();

    private OrgAddressXml() {
    }

    /**
     * The parser must be on the address element's start tag; on return it sits on that element's
     * end tag. Every child is read as plain text, and a repeated child overwrites the earlier
     * value.
     */
    public final AddressDto readOrgAddress(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");

        String country = null;
        String region = null;
        String postalCode = null;
        String district = null;
        String city = null;
        String locality = null;
        String street = null;
        String house = null;
        String building = null;
        String apartment = null;
        String description = null;
        // Each case must consume its child through the child's end tag, so that the next END_TAG
        // seen here belongs to the address element itself.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // A child is kept if it is in either ClientRef namespace, so both older and v2
                // addresses can be parsed by the same method.
                if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ClientRef")
                        && !Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ClientRef_v2")) {
                    XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "Country":
                            country = XmlUtils.readText(parser);
                            break;
                        case "Index":
                            region = XmlUtils.readText(parser);
                            break;
                        case "RegionCode":
                            postalCode = XmlUtils.readText(parser);
                            break;
                        case "area":
                            district = XmlUtils.readText(parser);
                            break;
                        case "city":
                            city = XmlUtils.readText(parser);
                            break;
                        case "place":
                            locality = XmlUtils.readText(parser);
                            break;
                        case "street":
                            street = XmlUtils.readText(parser);
                            break;
                        case "house":
                            house = XmlUtils.readText(parser);
                            break;
                        case "building":
                            building = XmlUtils.readText(parser);
                            break;
                        case "liter":
                            apartment = XmlUtils.readText(parser);
                            break;
                        case "description":
                            description = XmlUtils.readText(parser);
                            break;
                        // An unknown child in an accepted namespace is skipped along with its
                        // whole subtree, so new optional elements do not break parsing.
                        default:
                            XmlUtils.skipSubTree(parser);
                            break;
                    }
                } else {
                    XmlUtils.skipSubTree(parser);
                }
            }
        }
        // Country and description are the only required elements. For example, an address that has
        // Country but no description fails here, even if every other field is filled.
        if (country == null) {
            throw new XmlParseException();
        }
        if (description == null) {
            throw new XmlParseException();
        }

        // The other nine fields may be null when their elements are absent.
        return new AddressDto(country, region, postalCode, district, city, locality, street, house, building, apartment, description);
    }

    /**
     * The caller supplies the parent node, and the address elements are appended directly under it
     * with no wrapper element.
     */
    public final void writeOrgAddress(Document document,
                                      Node xmlnsNode,
                                      Node parentNode,
                                      AddressDto orgAddressDto,
                                      ApiVersion version) {
        Intrinsics.checkParameterIsNotNull(document, "document");
        Intrinsics.checkParameterIsNotNull(xmlnsNode, "xmlnsNode");
        Intrinsics.checkParameterIsNotNull(parentNode, "parentNode");
        Intrinsics.checkParameterIsNotNull(orgAddressDto, "orgAddressDto");
        Intrinsics.checkParameterIsNotNull(version, "version");

        // V1 uses the ClientRef namespace, and both V2 and V3 use ClientRef_v2. The same local
        // names are written in either case.
        String namespaceUri;
        switch (version) {
            case V1:
                namespaceUri = "http://fsrar.ru/WEGAIS/ClientRef";
                break;
            case V2:
            case V3:
                namespaceUri = "http://fsrar.ru/WEGAIS/ClientRef_v2";
                break;
            // Any ApiVersion constant not listed above fails here, before anything has been
            // appended.
            default:
                throw new NoWhenBranchMatchedException();
        }

        // All eleven elements are written in this fixed order. There is no null check here, unlike
        // the box writer, which leaves out absent values.
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespaceUri, "oref", "Country", orgAddressDto.getCountry());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespaceUri, "oref", "Index", orgAddressDto.getRegion());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespaceUri, "oref", "RegionCode", orgAddressDto.getDistrict());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespaceUri, "oref", "area", orgAddressDto.getCity());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespaceUri, "oref", "city", orgAddressDto.getLocality());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespaceUri, "oref", "place", orgAddressDto.getStreet());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespaceUri, "oref", "street", orgAddressDto.getHouse());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespaceUri, "oref", "house", orgAddressDto.getBuilding());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespaceUri, "oref", "building", orgAddressDto.getApartment());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespaceUri, "oref", "liter", orgAddressDto.getPostalCode());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespaceUri, "oref", "description", orgAddressDto.getDescription());
    }

}
