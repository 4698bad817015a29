/*
 * Converts the product description element of the EGAIS exchange format between a pull-parser
 * stream and a DOM tree, using two product-reference namespaces. parseProductInfo walks the child
 * elements and takes the API version from each child's namespace. It hands organisation children
 * to PartyParser, type text to ProductTypeCodec and unit text to PackingConverter, then checks the
 * required fields and builds a ProductDto. writeProductInfo does the reverse: it maps the
 * ApiVersion to a namespace and appends one prefixed element per field to the given parent, with
 * producer and importer subtrees built by PartyParser.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.NoWhenBranchMatchedException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto;
import ru.obvonex.tabletpos.engine.egais2.AlcoholKind;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.PackingType;

/**
 * Parses and writes product_info XML structures of different API versions.
 *
 */
public final class ProductRefXmlCodec {

    /**
     * Shared stateless instance; the private constructor keeps it the only one.
     */
    public static final ProductRefXmlCodec instance = new ProductRefXmlCodec();

    private ProductRefXmlCodec() {
    }

    /**
     * Expects the parser to be on the start tag of the enclosing product element, and returns with
     * it on that element's end tag. Optional fields stay null, and a repeated child element
     * overwrites the earlier value.
     */
    @NotNull
    public final ProductDto parseProductInfo(@NotNull XmlPullParser parser)
            throws XmlParseException, IOException, XmlPullParserException {
        PackingType unitType = null;
        String code = null;
        // Type defaults to AP when no Type element is present; a present but unrecognised value
        // also yields AP through ProductTypeCodec.
        AlcoholKind type = AlcoholKind.AP;
        String fullName = null;
        String shortName = null;
        String alcCode = null;
        String capacity = null;
        String alcVolume = null;
        OrgInfoDto producer = null;
        OrgInfoDto importer = null;
        String productVCode = null;

        // Each branch below must consume its whole child element, so that the next END_TAG reached
        // here is the enclosing element's own and ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Children in any other namespace, including a null namespace, are skipped whole; this
            // also keeps the switch below from receiving a null.
            if (
                    !(java.util.Objects.equals(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef"))
                    && 
                    !(java.util.Objects.equals(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef_v2"))
            ) {
                XmlUtils.skipSubTree(parser);
                continue;
            }

            // The version is taken per child, so a Producer in the v2 namespace is parsed as V2
            // even if its siblings use the first namespace. The default branch is reached only by
            // the v2 namespace, since the filter above admits nothing else.
            @SuppressWarnings("ConstantConditions")
            ApiVersion version;
            switch (parser.getNamespace()) {
                case "http://fsrar.ru/WEGAIS/ProductRef":
                    version = ApiVersion.V1;
                    break;
                case "http://fsrar.ru/WEGAIS/ProductRef_v2":
                default:
                    version = ApiVersion.V2;
                    break;
            }

            String name = parser.getName();
            if (name == null) {
                XmlUtils.skipSubTree(parser);
                continue;
            }

            switch (name) {
                case "UnitType":
                    unitType = PackingConverter.INSTANCE.parse(XmlUtils.readText(parser));
                    break;
                case "Identity":
                    code = XmlUtils.readText(parser);
                    break;
                case "Type":
                    type = ProductTypeCodec.instance.parseProductType(XmlUtils.readText(parser));
                    break;
                case "FullName":
                    fullName = XmlUtils.readText(parser);
                    break;
                case "ShortName":
                    shortName = XmlUtils.readText(parser);
                    break;
                case "AlcCode":
                    alcCode = XmlUtils.readText(parser);
                    break;
                case "Capacity":
                    capacity = XmlUtils.readText(parser);
                    break;
                case "AlcVolume":
                    alcVolume = XmlUtils.readText(parser);
                    break;
                case "Producer":
                    // PartyParser reads the organisation subtree according to the version of this
                    // element's namespace.
                    producer = PartyParser.INSTANCE.parse(parser, version);
                    break;
                case "Importer":
                    importer = PartyParser.INSTANCE.parse(parser, version);
                    break;
                case "ProductVCode":
                    productVCode = XmlUtils.readText(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }

        // A missing UnitType becomes PACKED, so a DTO from this parser never carries a null unit
        // type.
        final PackingType unitTypeChecked = (unitType != null) ? unitType : PackingType.PACKED;
        // Only FullName, AlcCode and ProductVCode are required; a product lacking any of them is
        // rejected with XmlParseException.
        if (fullName == null) {
            throw new XmlParseException();
        }
        if (alcCode == null) {
            throw new XmlParseException();
        }
        if (productVCode == null) {
            throw new XmlParseException();
        }
        
        return new ProductDto(unitTypeChecked, code, type, fullName, shortName, alcCode, capacity, alcVolume, producer, importer, productVCode);
    }

    /**
     * Build node of product_info structure recursively and append it to `parentNode`.
     */
    public final void writeProductInfo(@NotNull Document document, @NotNull Node xmlnsNode,
                                       @NotNull Node parentNode, @NotNull ProductDto productInfoDto,
                                       @NotNull ApiVersion version) {

        // V1 maps to the first namespace, and V2 and V3 share the v2 namespace; the default branch
        // throws for any other enum value.
        String namespace;
        switch (version) {
            case V1:
                namespace = "http://fsrar.ru/WEGAIS/ProductRef";
                break;
            case V2:
            case V3:
                namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // UnitType is written for V2 and V3 only
        if (java.util.Objects.equals(version, ApiVersion.V2) || java.util.Objects.equals(version, ApiVersion.V3)) {
            String unitTypeStr = PackingConverter.INSTANCE.toLabel(productInfoDto.getUnitType());
            XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "pref", "UnitType",
                    unitTypeStr);
        }

        // Identity is written for V1 only, so the DTO's code is left out of V2 and V3 output even
        // though the parser reads it in either namespace.
        if (java.util.Objects.equals(version, ApiVersion.V1)) {
            XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "pref", "Identity", productInfoDto.getCode());
        }
        // These children are appended in this fixed order after UnitType or Identity, each with
        // the pref prefix in the chosen namespace.
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "pref", "Type",
                ProductTypeCodec.instance.formatProductType(productInfoDto.getType()));
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "pref", "FullName",
                productInfoDto.getFullName());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "pref", "ShortName",
                productInfoDto.getShortName());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "pref", "AlcCode",
                productInfoDto.getAlcCode());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "pref", "Capacity",
                productInfoDto.getCapacity());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "pref", "AlcVolume",
                productInfoDto.getAlcVolume());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "pref", "ProductVCode", productInfoDto.getProductVCode());

        // Producer and Importer are optional. Each is built as a detached element, filled by
        // PartyParser with the same version, and only then appended after the text fields.
        if (productInfoDto.getProducer() != null) {
            Node orgInfoNode = XmlUtils.createElementNs(document, xmlnsNode, namespace, "pref", "Producer");
            PartyParser.INSTANCE.write(document, xmlnsNode, orgInfoNode, productInfoDto.getProducer(), version);
            parentNode.appendChild(orgInfoNode);
        }

        if (productInfoDto.getImporter() != null) {
            Node orgInfoNode = XmlUtils.createElementNs(document, xmlnsNode, namespace, "pref", "Importer");
            PartyParser.INSTANCE.write(document, xmlnsNode, orgInfoNode, productInfoDto.getImporter(), version);
            parentNode.appendChild(orgInfoNode);
        }
    }
}
