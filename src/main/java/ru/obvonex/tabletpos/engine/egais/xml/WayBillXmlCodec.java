/*
 * Converts EGAIS transport waybills between XML and the TransportWaybillDocument model in both
 * directions, for versions 1 to 3 of the waybill schema. Reading walks an XmlPullParser: parse
 * takes the document's Identity, Header and Content, parseHeader and parseContent take those
 * sections, WayBillPositionCodec reads each Position and BoxInfoCodec reads its box list, while
 * products, parties, transport and box trees go to sibling codecs. Writing builds DOM nodes
 * top-down through write, writeHeader, writeContent, writePosition and writeBoxes, and the
 * ApiVersion passed in picks the namespace, the tag names and which optional elements appear. Each
 * codec is a singleton with no fields besides INSTANCE, so calls need no set-up order; the only
 * shared context is the parser position or the DOM document that each caller hands to its callee.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.DateUtils;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.EgaisException;
import ru.obvonex.tabletpos.engine.egais.dto.BoxTree;
import ru.obvonex.tabletpos.engine.egais.dto.TransportDto;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.NameDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument;
import ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument.TransportWaybillHeader;
import ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument.TransportWaybillPosition;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.PackingType;
import ru.obvonex.tabletpos.engine.egais2.WayBillDirection;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.NumberUtils;

/**
 * Holds the document and header logic; position and box handling sit in the nested codecs, which
 * this class calls for every Position it reads or writes.
 */
public final class WayBillXmlCodec {
    /**
     * Single shared instance; the private constructor below prevents any other.
     */
    public static final WayBillXmlCodec INSTANCE = new WayBillXmlCodec();

    /**
     * Reads and writes single Position elements, and owns BoxInfoCodec for their box lists.
     */
    public static final class WayBillPositionCodec {
        public static final WayBillPositionCodec INSTANCE = new WayBillPositionCodec();

        /**
         * Reads and writes the list of box trees inside a position's boxInfo element; only the
         * version 3 namespace is matched here, because writePosition emits boxInfo only for V3.
         */
        public static final class BoxInfoCodec {
            public static final BoxInfoCodec INSTANCE = new BoxInfoCodec();

            private BoxInfoCodec() {
            }

            /**
             * Expects the parser on the boxInfo start tag and leaves it on the matching end tag.
             * Each boxtree child in the version 3 namespace is parsed by BoxXml and added in
             * document order, and any other version 3 element is skipped whole. An empty boxInfo
             * yields an empty list, never null.
             */
            public final List<BoxTree> parse(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
                Intrinsics.checkParameterIsNotNull(parser, "parser");
                List boxes = new ArrayList();
                // The loop ends at the first END_TAG at this level, which is the closing boxInfo
                // tag, because every handled child is consumed in full by BoxXml or skipSubTree.
                while (parser.next() != 3) {
                    if (parser.getEventType() == 2 && Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle_v3")) {
                        String name = parser.getName();
                        if (name != null) {
                            switch (name) {
                                case "boxtree":
                                    boxes.add(BoxXml.instance.parse(parser));
                                    // continue bypasses the skipSubTree below, since BoxXml has
                                    // already consumed the whole boxtree element.
                                    continue;
                                default:
                                    break;
                            }
                        }
                        // Unrecognised elements are consumed with their whole subtree, so the next
                        // parser.next() lands after them instead of inside them.
                        XmlUtils.skipSubTree(parser);
                    }
                }
                return boxes;
            }

            /**
             * Creates one version 3 boxtree element per BoxTree, fills it through BoxXml and
             * appends it to boxInfoNode in list order; an empty list leaves boxInfoNode with no
             * children. The namespace is fixed to version 3 whatever the caller's version.
             */
            public final void writeBoxes(Document xmlDocument, Node documentsNode, Node boxInfoNode, List<BoxTree> boxDtos) {
                Intrinsics.checkParameterIsNotNull(xmlDocument, "xmlDocument");
                Intrinsics.checkParameterIsNotNull(documentsNode, "documentsNode");
                Intrinsics.checkParameterIsNotNull(boxInfoNode, "boxInfoNode");
                Intrinsics.checkParameterIsNotNull(boxDtos, "boxDtos");
                for (BoxTree boxDto : boxDtos) {
                    Node boxTreeNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/TTNSingle_v3", "wb", "boxtree");
                    BoxXml boxXml = BoxXml.instance;
                    Intrinsics.checkExpressionValueIsNotNull(boxTreeNode, "boxTreeNode");
                    boxXml.write(xmlDocument, documentsNode, boxTreeNode, boxDto);
                    boxInfoNode.appendChild(boxTreeNode);
                }
            }
        }

        private WayBillPositionCodec() {
        }

        /**
         * Reads one Position element from any of the three namespaces. Each recognised child
         * overwrites its local, so a repeated tag keeps its last value; InformA (v1), InformF1
         * (v2) and FARegId (v3) all fill the same name slot, while InformB (v1) and InformF2 (v2,
         * v3) fill itemNumber. Product, Quantity, Price, Identity, a name tag and an item tag are
         * required; Pack_ID, Party and boxInfo may be absent and then stay null.
         */
        public final TransportWaybillPosition parse(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
            Intrinsics.checkParameterIsNotNull(parser, "parser");
            ProductDto product = null;
            String packId = null;
            BigDecimal qty = null;
            BigDecimal price = null;
            String identity = null;
            NameDto name = null;
            ItemDto itemNumber = null;
            String amcPartyId = null;
            List<BoxTree> boxes = null;
            while (parser.next() != 3) {
                // Accepting all three namespaces lets this one method read v1, v2 and v3 positions
                // without being told the version.
                if (parser.getEventType() == 2 && (Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle") || Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle_v2") || Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle_v3"))) {
                    String tagName = parser.getName();
                    if (tagName != null) {
                        switch (tagName) {
                            case "Product":
                                product = ProductRefXmlCodec.instance.parseProductInfo(parser);
                                continue;
                            case "Quantity":
                                // Quantity and Price text both go through
                                // NumberUtils.parseDecimal; the accepted number format is defined
                                // there.
                                qty = NumberUtils.parseDecimal(XmlUtils.readText(parser));
                                continue;
                            case "Price":
                                price = NumberUtils.parseDecimal(XmlUtils.readText(parser));
                                continue;
                            case "Pack_ID":
                                packId = XmlUtils.readText(parser);
                                continue;
                            case "Party":
                                amcPartyId = XmlUtils.readText(parser);
                                continue;
                            case "Identity":
                                identity = XmlUtils.readText(parser);
                                continue;
                            case "InformA":
                                name = ProductRefXml.INSTANCE.readProductRef(parser);
                                continue;
                            case "InformB":
                                itemNumber = ItemXml.INSTANCE.readItem(parser);
                                continue;
                            case "InformF1":
                                name = ProductRefXml.INSTANCE.readProductRef(parser);
                                continue;
                            case "FARegId":
                                // In v3 the product reference is plain text, wrapped in a NameDto
                                // so it shares the name slot with the structured v1 and v2 forms.
                                name = new NameDto(XmlUtils.readText(parser));
                                continue;
                            case "InformF2":
                                itemNumber = ItemXml.INSTANCE.readItem(parser);
                                continue;
                            case "boxInfo":
                                // boxInfo is the only source of boxes; without it the position's
                                // boxes stay null rather than an empty list.
                                boxes = BoxInfoCodec.INSTANCE.parse(parser);
                                continue;
                            default:
                                break;
                        }
                    }
                    XmlUtils.skipSubTree(parser);
                }
            }
            // The checks run in this order and XmlParseException carries no field name, so, for
            // example, a Position with Product and Quantity but no Price fails at the price check
            // whatever else is missing.
            if (product == null) {
                throw new XmlParseException();
            } else if (qty == null) {
                throw new XmlParseException();
            } else if (price == null) {
                throw new XmlParseException();
            } else if (identity == null) {
                throw new XmlParseException();
            } else if (name == null) {
                throw new XmlParseException();
            } else if (itemNumber == null) {
                throw new XmlParseException();
            } else {
                return new TransportWaybillPosition(product, packId, qty, price, amcPartyId, identity, name, itemNumber, boxes);
            }
        }

        /**
         * Builds a Position element for the given version, with every child in that version's
         * namespace under the wb prefix, and returns it unattached for the caller to append.
         * Children come in the order Identity, Product, Quantity, Price, Pack_ID, Party, then the
         * product reference, then boxInfo when present, then the item element.
         */
        public final Node writePosition(Document xmlDocument, Node documentsNode, TransportWaybillPosition wayBillPositionDto, ApiVersion version) {
            Intrinsics.checkParameterIsNotNull(xmlDocument, "xmlDocument");
            Intrinsics.checkParameterIsNotNull(documentsNode, "documentsNode");
            Intrinsics.checkParameterIsNotNull(wayBillPositionDto, "wayBillPositionDto");
            Intrinsics.checkParameterIsNotNull(version, "version");
            String ns;
            // Any ApiVersion constant other than V1, V2 or V3 ends in NoWhenBranchMatchedException
            // instead of producing an element with no namespace.
            switch (version) {
                case V1:
                    ns = "http://fsrar.ru/WEGAIS/TTNSingle";
                    break;
                case V2:
                    ns = "http://fsrar.ru/WEGAIS/TTNSingle_v2";
                    break;
                case V3:
                    ns = "http://fsrar.ru/WEGAIS/TTNSingle_v3";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            Node positionNode = XmlUtils.createElementNs(xmlDocument, documentsNode, ns, "wb", "Position");
            // Identity comes from positionUid, the value that parse reads back from the Identity
            // element.
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, ns, "wb", "Identity", wayBillPositionDto.getPositionUid());
            Node productNode = XmlUtils.createElementNs(xmlDocument, documentsNode, ns, "wb", "Product");
            ProductRefXmlCodec productInfoCodec = ProductRefXmlCodec.instance;
            Intrinsics.checkExpressionValueIsNotNull(productNode, "productInfoNode");
            productInfoCodec.writeProductInfo(xmlDocument, documentsNode, productNode, wayBillPositionDto.getProductInfo(), version);
            positionNode.appendChild(productNode);
            // Quantity and price are rendered by MoneyFormatter, while parse reads them with
            // NumberUtils, so the written text and the accepted text follow two separate sets of
            // rules.
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, ns, "wb", "Quantity", MoneyFormatter.toIntegerString(wayBillPositionDto.getQuantity()));
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, ns, "wb", "Price", MoneyFormatter.formatGroupedCentsAlt(wayBillPositionDto.getPrice()));
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, ns, "wb", "Pack_ID", wayBillPositionDto.getPackId());
            XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, ns, "wb", "Party", wayBillPositionDto.getBatch());
            // V3 writes the product reference as a flat FARegId text taken from informA's value;
            // V1 and V2 write a structured element through ProductRefXml instead.
            if (!Intrinsics.areEqual(version, ApiVersion.V1) && !Intrinsics.areEqual(version, ApiVersion.V2)) {
                XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode, ns, "wb", "FARegId", wayBillPositionDto.getInformA().getValue());
            } else {
                String informName;
                switch (version) {
                    case V1:
                        informName = "InformA";
                        break;
                    case V2:
                        informName = "InformF1";
                        break;
                    default:
                        // Only V1 and V2 reach this switch, because the branch above takes every
                        // other version.
                        throw new IllegalStateException("version can be 1 or 2 here");
                }
                Node informANode = XmlUtils.createElementNs(xmlDocument, documentsNode, ns, "wb", informName);
                ProductRefXml informACodec = ProductRefXml.INSTANCE;
                Intrinsics.checkExpressionValueIsNotNull(informANode, "informANode");
                informACodec.writeProductRef(xmlDocument, documentsNode, informANode, wayBillPositionDto.getInformA(), version);
                positionNode.appendChild(informANode);
            }
            // The item element is named InformB only in v1; v2 and v3 both use InformF2.
            String informBName;
            switch (version) {
                case V1:
                    informBName = "InformB";
                    break;
                case V2:
                    informBName = "InformF2";
                    break;
                case V3:
                    informBName = "InformF2";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // Created and filled here but appended at the very end, after any boxInfo, so in v3
            // output boxInfo comes before InformF2.
            Node informBNode = XmlUtils.createElementNs(xmlDocument, documentsNode, ns, "wb", informBName);
            ItemXml informBCodec = ItemXml.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(informBNode, "informBNode");
            informBCodec.writeItem(xmlDocument, documentsNode, informBNode, wayBillPositionDto.getInformB(), version);
            // Boxes are written only for V3 and only when the list is non-null; an empty non-null
            // list still yields an empty boxInfo element, and boxes on a V1 or V2 position are
            // left out of the output.
            if (Intrinsics.areEqual(version, ApiVersion.V3) && wayBillPositionDto.getBoxes() != null) {
                Node boxInfoNode = XmlUtils.createElementNs(xmlDocument, documentsNode, ns, "wb", "boxInfo");
                BoxInfoCodec boxInfoCodec = BoxInfoCodec.INSTANCE;
                Intrinsics.checkExpressionValueIsNotNull(boxInfoNode, "boxInfoNode");
                boxInfoCodec.writeBoxes(xmlDocument, documentsNode, boxInfoNode, wayBillPositionDto.getBoxes());
                positionNode.appendChild(boxInfoNode);
            }
            positionNode.appendChild(informBNode);
            Intrinsics.checkExpressionValueIsNotNull(positionNode, "positionNode");
            return positionNode;
        }
    }

    private WayBillXmlCodec() {
    }

    /**
     * Reads a whole waybill whose children may come in any of the three namespaces. The version is
     * set again from the namespace of every matched child, so the last such child decides the
     * resulting ApiVersion; for example, Identity and Header in v2 followed by Content in v3 give
     * V3. Identity is optional and may stay null, while Header, Content and a version are
     * required.
     */
    public final TransportWaybillDocument parse(XmlPullParser parser) throws EgaisException, IOException, XmlPullParserException, XmlParseException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");
        String id = null;
        TransportWaybillHeader header = null;
        List<TransportWaybillPosition> content = null;
        ApiVersion version = null;
        // 2 is START_TAG, 3 is END_TAG; unhandled elements are skipped whole
        while (parser.next() != 3) {
            if (parser.getEventType() == 2 && (Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle") || Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle_v2") || Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle_v3"))) {
                String namespace = parser.getNamespace();
                if (namespace != null) {
                    switch (namespace) {
                        case "http://fsrar.ru/WEGAIS/TTNSingle":
                            version = ApiVersion.V1;
                            break;
                        case "http://fsrar.ru/WEGAIS/TTNSingle_v2":
                            version = ApiVersion.V2;
                            break;
                        case "http://fsrar.ru/WEGAIS/TTNSingle_v3":
                            version = ApiVersion.V3;
                            break;
                        default:
                            version = null;
                            break;
                    }
                } else {
                    version = null;
                }
                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "Identity":
                            id = XmlUtils.readText(parser);
                            continue;
                        case "Header":
                            // parseHeader requires the parser to be on this Header start tag, so
                            // it must be called before anything else advances the parser.
                            header = parseHeader(parser);
                            continue;
                        case "Content":
                            content = parseContent(parser);
                            continue;
                        default:
                            break;
                    }
                }
                // Matched elements other than Identity, Header and Content still count toward the
                // version above before being skipped whole.
                XmlUtils.skipSubTree(parser);
            }
        }
        // Header is checked before Content and version, so a document lacking both Header and
        // Content fails at the header check.
        if (header == null) {
            throw new XmlParseException();
        } else if (content == null) {
            throw new XmlParseException();
        } else if (version == null) {
            throw new XmlParseException();
        } else {
            return new TransportWaybillDocument(id, header, content, version);
        }
    }

    /**
     * Reads a Header element field by field. Seven fields are required: Type, NUMBER, Date,
     * ShippingDate, Transport, Shipper and Consignee; UnitType, Supplier, Base and Note may be
     * missing and then stay null. Each child's own namespace picks the ApiVersion passed to
     * PartyParser, so a party is parsed by the version of its own element, not that of the
     * enclosing Header.
     */
    private final TransportWaybillHeader parseHeader(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        WayBillDirection type = null;
        PackingType packing = null;
        String docNumber = null;
        Date docDate = null;
        Date shipmentDate = null;
        TransportDto transport = null;
        OrgInfoDto shipper = null;
        OrgInfoDto consignee = null;
        OrgInfoDto supplier = null;
        String base = null;
        String comment = null;
        // Throws XmlPullParserException unless the current event is a start tag named Header; the
        // null namespace argument lets a Header in any namespace pass.
        parser.require(2, null, "Header");
        while (parser.next() != 3) {
            if (parser.getEventType() == 2 && (Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle") || Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle_v2") || Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle_v3"))) {
                String namespace = parser.getNamespace();
                ApiVersion version;
                if (namespace != null) {
                    switch (namespace) {
                        case "http://fsrar.ru/WEGAIS/TTNSingle":
                            version = ApiVersion.V1;
                            break;
                        case "http://fsrar.ru/WEGAIS/TTNSingle_v2":
                            version = ApiVersion.V2;
                            break;
                        case "http://fsrar.ru/WEGAIS/TTNSingle_v3":
                            version = ApiVersion.V3;
                            break;
                        default:
                            version = ApiVersion.V2;
                            break;
                    }
                } else {
                    version = ApiVersion.V2;
                }
                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "Date":
                            try {
                                // Date text is parsed with the yyyy-MM-dd pattern and Locale.US;
                                // text that does not fit raises ParseException, which is rethrown
                                // as XmlParseException so callers handle a single parse failure
                                // type.
                                docDate = org.apache.commons.lang3.time.DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                                continue;
                            } catch (ParseException e) {
                                throw new XmlParseException((Exception) e);
                            }
                        case "Shipper":
                            shipper = PartyParser.INSTANCE.parse(parser, version);
                            continue;
                        case "ShippingDate":
                            try {
                                // ShippingDate follows the same pattern and the same wrapping of a
                                // ParseException as Date.
                                shipmentDate = org.apache.commons.lang3.time.DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                                continue;
                            } catch (ParseException e) {
                                throw new XmlParseException((Exception) e);
                            }
                        case "NUMBER":
                            docNumber = XmlUtils.readText(parser);
                            continue;
                        case "UnitType":
                            // UnitType text becomes a PackingType through PackingConverter; the
                            // header keeps it even though writeHeader writes it back only for V1.
                            packing = PackingConverter.INSTANCE.parse(XmlUtils.readText(parser));
                            continue;
                        case "Type":
                            // WayBillTypeMapper turns the Type text into a WayBillDirection; its
                            // toCode does the reverse in writeHeader.
                            type = WayBillTypeMapper.INSTANCE.parseType(XmlUtils.readText(parser));
                            continue;
                        case "Consignee":
                            consignee = PartyParser.INSTANCE.parse(parser, version);
                            continue;
                        case "Supplier":
                            supplier = PartyParser.INSTANCE.parse(parser, version);
                            continue;
                        case "Base":
                            base = XmlUtils.readText(parser);
                            continue;
                        case "Transport":
                            // Transport is parsed without a version argument, unlike the parties,
                            // so its layout does not depend on the namespace here.
                            transport = TransportXml.instance.parseTransport(parser);
                            continue;
                        case "Note":
                            comment = XmlUtils.readText(parser);
                            continue;
                        default:
                            break;
                    }
                }
                XmlUtils.skipSubTree(parser);
            }
        }
        // The checks follow this order, so, for example, a header missing both Type and Transport
        // fails at the Type check.
        if (type == null) {
            throw new XmlParseException();
        } else if (docNumber == null) {
            throw new XmlParseException();
        } else if (docDate == null) {
            throw new XmlParseException();
        } else if (shipmentDate == null) {
            throw new XmlParseException();
        } else if (transport == null) {
            throw new XmlParseException();
        } else if (shipper == null) {
            throw new XmlParseException();
        } else if (consignee == null) {
            throw new XmlParseException();
        } else {
            return new TransportWaybillHeader(type, packing, docNumber, docDate, shipmentDate, transport, shipper, consignee, supplier, base, comment);
        }
    }

    /**
     * Collects every Position child of Content in document order, each read by
     * WayBillPositionCodec; other elements in the three namespaces are skipped whole. A Content
     * element with no positions gives an empty list, which parse accepts as valid content.
     */
    private final List<TransportWaybillPosition> parseContent(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List content = new ArrayList();
        while (parser.next() != 3) {
            if (parser.getEventType() == 2 && (Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle") || Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle_v2") || Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/TTNSingle_v3"))) {
                String name = parser.getName();
                if (name != null) {
                    switch (name) {
                        case "Position":
                            content.add(WayBillPositionCodec.INSTANCE.parse(parser));
                            continue;
                        default:
                            break;
                    }
                }
                XmlUtils.skipSubTree(parser);
            }
        }
        return content;
    }

    /**
     * Writes the waybill under node as a root element in a separate document namespace with the ns
     * prefix, named WayBill, WayBill_v2 or WayBill_v3 by version. Its Identity, Header and Content
     * children use the version's waybill namespace with the wb prefix. The root is attached to
     * node before its children are added, and the children follow in that order.
     */
    public final void write(Document xmlDocument, Node documentsNode, Node node, TransportWaybillDocument wayBillDto, ApiVersion version) {
        Intrinsics.checkParameterIsNotNull(xmlDocument, "xmlDocument");
        Intrinsics.checkParameterIsNotNull(documentsNode, "documentsNode");
        Intrinsics.checkParameterIsNotNull(node, "node");
        Intrinsics.checkParameterIsNotNull(wayBillDto, "wayBillDto");
        Intrinsics.checkParameterIsNotNull(version, "version");
        String ns;
        switch (version) {
            case V1:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle";
                break;
            case V2:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle_v2";
                break;
            case V3:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle_v3";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        String tag;
        switch (version) {
            case V1:
                tag = "WayBill";
                break;
            case V2:
                tag = "WayBill_v2";
                break;
            case V3:
                tag = "WayBill_v3";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        Node wayBillNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", tag);
        node.appendChild(wayBillNode);
        // Identity carries the document uid, which parse reads back as the optional id.
        XmlUtils.appendTextElement(xmlDocument, documentsNode, wayBillNode, ns, "wb", "Identity", wayBillDto.getUid());
        wayBillNode.appendChild(writeHeader(xmlDocument, documentsNode, wayBillDto, version));
        wayBillNode.appendChild(writeContent(xmlDocument, documentsNode, wayBillDto, version));
    }

    /**
     * Builds a Content element holding one Position per entry of getPositions, in list order; an
     * empty list gives an empty Content, which parseContent would read back as an empty list.
     */
    private final Node writeContent(Document document, Node documentsNode, TransportWaybillDocument wayBillDto, ApiVersion version) {
        String ns;
        switch (version) {
            case V1:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle";
                break;
            case V2:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle_v2";
                break;
            case V3:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle_v3";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        Node contentNode = XmlUtils.createElementNs(document, (Node) documentsNode, ns, "wb", "Content");
        for (TransportWaybillPosition positionDto : wayBillDto.getPositions()) {
            contentNode.appendChild(WayBillPositionCodec.INSTANCE.writePosition(document, documentsNode, positionDto, version));
        }
        Intrinsics.checkExpressionValueIsNotNull(contentNode, "contentNode");
        return contentNode;
    }

    /**
     * Builds the Header element in a fixed order: NUMBER, Date, ShippingDate, Type, optional
     * UnitType, Shipper, Consignee, optional Supplier, Base, Note and Transport. Both dates use
     * the same yyyy-MM-dd pattern that parseHeader expects, so a written header reads back through
     * the same format.
     */
    private final Node writeHeader(Document document, Node documentsNode, TransportWaybillDocument wayBillDto, ApiVersion version) {
        String ns;
        switch (version) {
            case V1:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle";
                break;
            case V2:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle_v2";
                break;
            case V3:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle_v3";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        Node headerNode = XmlUtils.createElementNs(document, (Node) documentsNode, ns, "wb", "Header");
        XmlUtils.appendTextElement(document, documentsNode, headerNode, ns, "wb", "NUMBER", wayBillDto.getHeader().getNumber());
        XmlUtils.appendTextElement(document, documentsNode, headerNode, ns, "wb", "Date", DateUtils.formatDate(wayBillDto.getHeader().getDate(), "yyyy-MM-dd"));
        XmlUtils.appendTextElement(document, documentsNode, headerNode, ns, "wb", "ShippingDate", DateUtils.formatDate(wayBillDto.getHeader().getShippingDate(), "yyyy-MM-dd"));
        XmlUtils.appendTextElement(document, documentsNode, headerNode, ns, "wb", "Type", WayBillTypeMapper.INSTANCE.toCode(wayBillDto.getHeader().getType()));
        // UnitType is written only for V1 and only when it is set; for V2 and V3 it is dropped, so
        // a header parsed with a UnitType loses it when rewritten as V2 or V3.
        if (wayBillDto.getHeader().getUnitType() != null && Intrinsics.areEqual(version, ApiVersion.V1)) {
            XmlUtils.appendTextElement(document, documentsNode, headerNode, ns, "wb", "UnitType", PackingConverter.INSTANCE.toLabel(wayBillDto.getHeader().getUnitType()));
        }
        // Shipper, Consignee and Supplier all go through PartyParser.write with the document's
        // version, whereas parsing lets each party element's own namespace pick the version.
        Node shipperNode = XmlUtils.createElementNs(document, (Node) documentsNode, ns, "wb", "Shipper");
        PartyParser shipperCodec = PartyParser.INSTANCE;
        Intrinsics.checkExpressionValueIsNotNull(shipperNode, "orgInfoNode");
        shipperCodec.write(document, documentsNode, shipperNode, wayBillDto.getHeader().getShipper(), version);
        headerNode.appendChild(shipperNode);
        Node consigneeNode = XmlUtils.createElementNs(document, (Node) documentsNode, ns, "wb", "Consignee");
        PartyParser consigneeCodec = PartyParser.INSTANCE;
        Intrinsics.checkExpressionValueIsNotNull(consigneeNode, "orgInfoNode");
        consigneeCodec.write(document, documentsNode, consigneeNode, wayBillDto.getHeader().getConsignee(), version);
        headerNode.appendChild(consigneeNode);
        // Supplier is the only optional party; Shipper and Consignee are written unconditionally,
        // matching parseHeader, which requires them.
        if (wayBillDto.getHeader().getSupplier() != null) {
            Node supplierNode = XmlUtils.createElementNs(document, (Node) documentsNode, ns, "wb", "Supplier");
            PartyParser supplierCodec = PartyParser.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(supplierNode, "orgInfoNode");
            supplierCodec.write(document, documentsNode, supplierNode, wayBillDto.getHeader().getSupplier(), version);
            headerNode.appendChild(supplierNode);
        }
        XmlUtils.appendTextElement(document, documentsNode, headerNode, ns, "wb", "Base", wayBillDto.getHeader().getBase());
        XmlUtils.appendTextElement(document, documentsNode, headerNode, ns, "wb", "Note", wayBillDto.getHeader().getNote());
        // Transport is written last, after Base and Note, although parseHeader accepts header
        // children in any order.
        Node transportNode = XmlUtils.createElementNs(document, (Node) documentsNode, ns, "wb", "Transport");
        TransportXml transportCodec = TransportXml.instance;
        Intrinsics.checkExpressionValueIsNotNull(transportNode, "orgInfoNode");
        transportCodec.writeTransport(document, documentsNode, transportNode, wayBillDto.getHeader().getTransport(), version);
        headerNode.appendChild(transportNode);
        Intrinsics.checkExpressionValueIsNotNull(headerNode, "headerNode");
        return headerNode;
    }
}
