/*
 * Converts a shop charge-on act between XML in the ActChargeOnShop_v2 namespace and an ActDto
 * holding an optional identity, a header and a list of positions. Reading is a streaming pull
 * parse: parse hands the Header and Content subtrees to parseHeader and parseContent, and
 * parseContent hands each Position to ActPositionXml.parsePosition, which in turn hands Product to
 * ProductRefXmlCodec. Writing mirrors this on a DOM tree: write attaches the act element to the
 * given parent and fills it from writeHeader and writeContent, which calls writePosition once per
 * position. Each parse method expects the parser to sit on the start tag of its own element and
 * returns once that element's end tag is reached, so the caller's loop carries on with the next
 * sibling.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.DateUtils;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ActDto;
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto;
import ru.obvonex.tabletpos.engine.egais2.ActDocument;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.NumberUtils;

/**
 * Stateless codec reached through the single INSTANCE; the private constructor prevents other
 * instances, and all state lives in the parser or DOM objects passed in.
 */
public final class ActChargeOnShopXml {

    private ActChargeOnShopXml() {}

    public static final ActChargeOnShopXml INSTANCE = new ActChargeOnShopXml();

    /**
     * Reads and writes a single Position element; it is shared by parseContent and writeContent so
     * both directions use the same child layout.
     */
    public static final class ActPositionXml {

        private ActPositionXml() {}

        public static final ActPositionXml INSTANCE = new ActPositionXml();

        /**
         * Builds a detached Position node and returns it without attaching it; writeContent
         * appends it under Content. The documentsNode argument is passed through to every element
         * helper but is never used as a parent here.
         */
        public final Node writePosition(Document xmlDocument, Node documentsNode, ActDto.ActPositionDto actChargeOnShopPositionDto) {

            // Position             [1..n]
            //   Identity           [1..1]
            //   Product            [1..1]
            //   Quantity           [1..1]

            Node positionNode = XmlUtils.createElementNs(xmlDocument, documentsNode,
                    "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp", "Position");

                // Position.Identity
                XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode,
                        "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp",
                        "Identity", actChargeOnShopPositionDto.getIdentity());

                // Position.Product
                Node productInfoNode = XmlUtils.createElementNs(xmlDocument, documentsNode,
                        "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp", "Product");
                        // The product's child elements are written in their V2 form into
                        // productInfoNode while it is still detached.
                        ProductRefXmlCodec.instance.writeProductInfo(xmlDocument, documentsNode, productInfoNode,
                                actChargeOnShopPositionDto.getProduct(), ApiVersion.V2);
                    // Product is appended after Identity and before Quantity, so the output keeps
                    // the Identity, Product, Quantity order even though parsePosition accepts the
                    // children in any order.
                    positionNode.appendChild(productInfoNode);

                // Position.Quantity
                XmlUtils.appendTextElement(xmlDocument, documentsNode, positionNode,
                        "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp",
                        "Quantity", MoneyFormatter.toIntegerString(actChargeOnShopPositionDto.getQuantity()));

            return positionNode;
        }

        /**
         * Child order does not matter here, and when a child repeats, the last occurrence
         * overwrites the earlier value.
         */
        public final ActDto.ActPositionDto parsePosition(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {

            // Position             [1..n]
            //   Identity           [1..1]
            //   Product            [1..1]
            //   Quantity           [1..1]


            // Position.Identity [1..1]
            String identity = null;
            // Position.Product [1..1]
            ProductDto product = null;
            // Position.Quantity [1..1]
            BigDecimal quantity = null;

            // The loop stops at the first END_TAG that next() returns, so every handled branch
            // must consume its child up to that child's own end tag; otherwise a child's end tag
            // would end the Position early.
            while (parser.next() != XmlPullParser.END_TAG) {
                // Text, whitespace and comment events between children are passed over.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                // Matching uses the namespace URI alone, so a document can use any prefix for it,
                // not only ainp.
                boolean actChargeOnShopNsFound = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2".equals(parser.getNamespace());

                // Elements of other namespaces are not skipped
                if (actChargeOnShopNsFound) {
                    String actChargeOnShopNsFoundName = parser.getName();
                    if (actChargeOnShopNsFoundName != null) {
                        switch (actChargeOnShopNsFoundName) {
                            // Identity [1..1]
                            case "Identity": {
                                identity = XmlUtils.readText(parser);
                                continue;
                            }
                            // Product [1..1]
                            case "Product": {
                                product = ProductRefXmlCodec.instance.parseProductInfo(parser);
                                continue;
                            }
                            // Quantity [1..1]
                            case "Quantity": {
                                quantity = NumberUtils.parseDecimal(XmlUtils.readText(parser));
                                continue;
                            }
                        }
                    }
                    // An unrecognised element in the act namespace is skipped with its whole
                    // subtree, so an Identity or Quantity nested inside it cannot overwrite the
                    // position's own values.
                    XmlUtils.skipSubTree(parser);
                }
            }

            // All three children are required; a missing one raises XmlParseException with no
            // message, so callers cannot tell which child was absent.
            if (identity == null) {
                throw new XmlParseException();
            }
            if (product == null) {
                throw new XmlParseException();
            }
            if (quantity == null) {
                throw new XmlParseException();
            }

            // The constructor takes identity, quantity, product, which differs from the element
            // order in the XML.
            return new ActDto.ActPositionDto(identity, quantity, product);
        }
    }

    // / Парсинг

    public final ActDto parse(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {

        // ActChargeOnShop
        // ..Identity       [0..1]
        // ..Header         [1..1]
        //   Number              [1..1]
        //   ActDate             [1..1]
        //   TypeChargeOn        [1..1]
        // ..Content        [1..1]
        //   Position            [1..n]
        //     Identity          [1..1]
        //     Product           [1..1]
        //     Quantity          [1..1]

        String identity = null;

        // Header [1..1]
        ActDto.ActHeaderDto header = null;

        // Content
        List<ActDto.ActPositionDto> positions = null;

        // ..ActChargeOnShop
        while (parser.next() != XmlPullParser.END_TAG) {
            // Only start tags are dispatched; all other events between the act's children are
            // ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            boolean actChargeOnShopNsFound = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2".equals(parser.getNamespace());

            // A match requires the ActChargeOnShop_v2 namespace; the same local names in another
            // namespace do not match here.
            if (actChargeOnShopNsFound) {
                String actChargeOnShopNsFoundName = parser.getName();
                if (actChargeOnShopNsFoundName != null) {
                    switch (actChargeOnShopNsFoundName) {
                        // ..Identity
                        case "Identity": {
                            // Identity is optional for the act, so it stays null when the element
                            // is absent and is passed on as null.
                            identity = XmlUtils.readText(parser);
                            continue;
                        }
                        // ..Header
                        case "Header": {
                            // A repeated Header or Content replaces the earlier result entirely
                            // instead of merging with it.
                            header = parseHeader(parser);
                            continue;
                        }
                        // ..Content
                        case "Content": {
                            positions = parseContent(parser);
                            continue;
                        }
                    }
                }
                // Skipping the whole subtree keeps a nested Header or Content from being mistaken
                // for the act's own.
                XmlUtils.skipSubTree(parser);
            }
        }

        // Header and Content must both be present. A Content with no Position elements still
        // yields an empty, non-null list and passes this check.
        if (header == null) {
            throw new XmlParseException();
        }
        if (positions == null) {
            throw new XmlParseException();
        }

        return new ActDto(identity, header, positions);
    }

    /**
     * Reads Number, ActDate and TypeChargeOn as required fields and ActWriteOff and Note as
     * optional ones, returning once the Header end tag is reached.
     */
    private ActDto.ActHeaderDto parseHeader(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {

        // ..Header [1..1]
        //   Number              [1..1]
        //   ActDate             [1..1]
        //   TypeChargeOn        [1..1]
        //   ActWriteOff         [0..1]
        //   Note                [0..1]

        // Номер документа
        String number = null;

        // ..Header.ActDate             [1..1]
        Date date = null;

        // ..Header.TypeChargeOn        [1..1]
        ActDocument.ChargeOnType chargeType = null;

        // ..Header.ActWriteOff
        String writeOff = null;

        // ..Header.Note [0..1]
        String comments = null;

        // Uses the same stop-at-END_TAG contract as the other parse loops, so each branch below
        // reads its element through to its end tag.
        while(parser.next() !=XmlPullParser.END_TAG) {
            if (parser.getEventType()!=XmlPullParser.START_TAG) {
                continue;
            }

            boolean foundActChargeOnShopNs = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2".equals(parser.getNamespace());

            if(foundActChargeOnShopNs) {
                String foundActChargeOnShopNsName = parser.getName();
                if(foundActChargeOnShopNsName != null) {
                    switch (foundActChargeOnShopNsName) {
                        // ..Header.Number [1..1]
                        case "Number": {
                            number = XmlUtils.readText(parser);
                            continue;
                        }
                        // ..Header.ActDate [1..1]
                        case "ActDate": {
                            try {
                                // The text must match the yyyy-MM-dd pattern. commons-lang3
                                // parseDate is lenient, so an out-of-range day or month rolls over
                                // into a later date instead of failing.
                                date = org.apache.commons.lang3.time.DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                            } catch (ParseException e) {
                                // The ParseException is wrapped so that callers only deal with
                                // XmlParseException for bad content.
                                throw new XmlParseException(e);
                            }
                            continue;
                        }
                        // ..Header.TypeChargeOn [1..1]
                        case "TypeChargeOn": {
                            // The label is mapped to a charge-on type; if the mapping yields null,
                            // the check after the loop rejects the header.
                            chargeType = ActTypeMapper.INSTANCE.fromLabel(XmlUtils.readText(parser));
                            continue;
                        }
                        // ..Header.ActWriteOff [0..1]
                        case "ActWriteOff": {
                            // The ActWriteOff text becomes the header's fourth constructor
                            // argument; the writer emits ActWriteOff from the header's
                            // getSignature value.
                            writeOff = XmlUtils.readText(parser);
                            continue;
                        }
                        // ..Header.Note [0..1]
                        case "Note": {
                            comments = XmlUtils.readText(parser);
                            continue;
                        }
                    }
                }
                XmlUtils.skipSubTree(parser);
            }
        }

        // Only the three mandatory header fields are checked; writeOff and comments may remain
        // null and are passed on as null.
        if(number == null) {
            throw new XmlParseException();
        }
        if(date == null) {
            throw new XmlParseException();
        }
        if(chargeType == null) {
            throw new XmlParseException();
        }

        return new ActDto.ActHeaderDto(number, date, chargeType, writeOff, comments);
    }

    // ..Content [1..1]
    private List<ActDto.ActPositionDto> parseContent(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {

        // ..Content            [1..1]
        //   Position           [1..n]
        //     Identity         [1..1]
        //     Product          [1..1]
        //     Quantity         [1..1]

        List<ActDto.ActPositionDto> positions = new ArrayList<>();

        while(parser.next() != XmlPullParser.END_TAG) {
                if(parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                boolean foundActChargeOnShopNs = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2".equals(parser.getNamespace());
                if(foundActChargeOnShopNs) {
                    String foundActChargeOnShopNsName = parser.getName();
                    if (foundActChargeOnShopNsName != null) {
                        switch (foundActChargeOnShopNsName) {
                            // ..Content.Position
                            case "Position": {
                                // Positions are collected in document order, and a single invalid
                                // Position makes its exception abort the whole parse, so no
                                // partial list is returned.
                                positions.add(ActPositionXml.INSTANCE.parsePosition(parser));
                                continue;
                            }
                        }
                    }

                    // Any other element in the act namespace inside Content is skipped with its
                    // subtree, so only Position elements become list entries.
                    XmlUtils.skipSubTree(parser);
                }
        }

        // The list is created before the loop, so the result is never null, only empty when
        // Content has no Position children.
        return positions;
    }

    // / Сериализация

    public final void write(Document xmlDocument, Node documentsNode, Node parentNode, ActDto actChargeOnShopDto) {

        // ActChargeOnShop
        // ..Identity
        // ..Header
        //   Number             [1..1]
        //   ActDate            [1..1]
        //   TypeChargeOn       [1..1]
        // ..Content            [1..1]
        //   Position           [1..n]
        //     .Identity
        //     .Product
        //     .Quantity

        // ..ActChargeOnShop
        Node actNode = XmlUtils.createElementNs(xmlDocument, documentsNode,
                "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns",
                "ActChargeOnShop_v2");

        // The act element is attached to parentNode before its children are added. The element
        // itself lies in the WB_DOC_SINGLE_01 namespace with the ns prefix, while its children use
        // ActChargeOnShop_v2 with ainp.
        parentNode.appendChild(actNode);

        // ..Identity
        XmlUtils.appendTextElement(xmlDocument, documentsNode, actNode,
                "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp",
                "Identity", actChargeOnShopDto.getIdentity());

        // ..Header [1..1]
        actNode.appendChild(writeHeader(xmlDocument, documentsNode, actChargeOnShopDto));

        // ..Content [1..1]
        actNode.appendChild(writeContent(xmlDocument, documentsNode, actChargeOnShopDto));

    }

    // <Header>
    private Node writeHeader(Document document, Node documentsNode, ActDto dto) {

        // ..Header             [1..1]
        //   Number             [1..1]
        //   ActDate            [1..1]
        //   TypeChargeOn       [1..1]
        //   ActWriteOff        [0..1]
        //   Note               [0..1]

        // ..Header
        Node headerNode = XmlUtils.createElementNs(document, documentsNode, "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp", "Header");

            // ..Header.Number [1..1]
            XmlUtils.appendTextElement(document, documentsNode, headerNode, "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp", "Number", dto.getHeader().getNumber());

            // ..Header.ActDate [1..1]
            XmlUtils.appendTextElement(document, documentsNode, headerNode, "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp", "ActDate", DateUtils.formatDate(dto.getHeader().getDate(), "yyyy-MM-dd"));

            // ..Header.TypeChargeOn [1..1]
            XmlUtils.appendTextElement(document, documentsNode, headerNode, "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp", "TypeChargeOn", ActTypeMapper.INSTANCE.toLabel(dto.getHeader().getChargeType()));

            // ..Header.ActWriteOff [0..1]
            if (dto.getHeader().getSignature() != null) {
                // ActWriteOff is written only when the header has a signature value, matching its
                // optional status in parseHeader.
                XmlUtils.appendTextElement(document, documentsNode, headerNode, "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp", "ActWriteOff", dto.getHeader().getSignature());
            }

            // ..Header.Note [0..1]
            if (dto.getHeader().getComments() != null) {
                // Note is written only for non-null comments, so a header without comments
                // produces no empty Note element.
                XmlUtils.appendTextElement(document, documentsNode, headerNode, "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp", "Note", dto.getHeader().getComments());
            }

        // The header node is returned detached; write appends it after Identity and before
        // Content, which fixes the order of the act's children.
        return headerNode;
    }

    // </Header>

    // <Content>
    private Node writeContent(Document document, Node documentsNode, ActDto dto) {

        // ..Content            [1..1]
        //   Position           [1..n]
        //     Identity         [1..1]
        //     Product          [1..1]
        //     Quantity         [1..1]

        // ..Content
        Node contentNode = XmlUtils.createElementNs(document, documentsNode, "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2", "ainp", "Content");

            // Positions are written in list order; an empty list produces a Content element with
            // no Position children.
            for (ActDto.ActPositionDto position: dto.getPositions()) {
                contentNode.appendChild(ActPositionXml.INSTANCE.writePosition(document, documentsNode, position));
            }

        // Returned detached like the header so that write controls where Content goes among the
        // act's children.
        return contentNode;
    }
    // </Content>

}
