/*
 * Turns a stock rests reply, in either the ReplyRests or the ReplyRests_v2 namespace, into a
 * RestsDocDto made of a rests date and a list of stock positions. parse walks the top-level
 * children, and parseStock walks the Products element. Each StockPosition goes to one of two
 * nested position parsers, chosen by the position's own namespace. The two position parsers read
 * the same shape and fill the same RestItemDto; they differ only in namespace and in the names of
 * the two registration-id elements. Each parse method starts on an element's start tag and returns
 * on its matching end tag.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto;
import ru.obvonex.tabletpos.engine.egais.dto.RestsDocDto;
import ru.evotor.utils.NumberUtils;

public final class RestsParser {
    public static final RestsParser INSTANCE = new RestsParser();

    private RestsParser() {}

    /**
     * Expects the parser on the enclosing start tag. The loop returns at the first END_TAG, which
     * is that element's own end tag only if each child was consumed up to its end by the helper
     * that read it.
     */
    public RestsDocDto parse(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        Date myRestsDate = null;
        List<RestsDocDto.RestItemDto> myStock = null;

        while (true) {
            int event = parser.next();

            if (event == XmlPullParser.END_TAG)
                break;
            // Child elements from both reply versions are accepted at this level. Text is passed
            // over, and start tags from any other namespace are passed over together with their
            // whole subtree.
            if (event != XmlPullParser.START_TAG
                    || !("http://fsrar.ru/WEGAIS/ReplyRests".equals(parser.getNamespace())
                    || "http://fsrar.ru/WEGAIS/ReplyRests_v2".equals(parser.getNamespace()))) {
                if (event == XmlPullParser.START_TAG)
                    XmlUtils.skipSubTree(parser);
                continue;
            }

            String name = parser.getName();
            if ("RestsDate".equals(name)) {
                try {
                    myRestsDate = DateParser.parseDate(XmlUtils.readText(parser));
                } catch (ParseException e) {
                    throw new XmlParseException(e);
                }
            } else if ("Products".equals(name)) {
                // A repeated Products element replaces the earlier list rather than adding to it.
                myStock = parseStock(parser);
            } else {
                XmlUtils.skipSubTree(parser);
            }
        }
        // Only the date is required. When no Products element appears, the stock passed on is null
        // rather than an empty list.
        if (myRestsDate == null)
            throw new XmlParseException();

        return new RestsDocDto(
                myRestsDate,
                myStock);
    }

    /**
     * Collects positions in document order, and an empty Products element yields an empty list.
     * Unlike the top level, elements here are matched by name first and by namespace second.
     */
    private List<RestsDocDto.RestItemDto> parseStock(XmlPullParser parser)
            throws XmlParseException, IOException, XmlPullParserException {
        List<RestsDocDto.RestItemDto> result = new ArrayList<>();

        while (true) {
            int event = parser.next();

            if (event == XmlPullParser.END_TAG)
                break;
            if (event != XmlPullParser.START_TAG)
                continue;

            if ("StockPosition".equals(parser.getName())) {
                // The position format is chosen by the element's namespace; other namespaces are not skipped
                String namespace = parser.getNamespace();
                if (LegacyStockPositionParser.NAMESPACE.equals(namespace)) {
                    result.add(LegacyStockPositionParser.INSTANCE.parse(parser));
                } else if (StockPositionParser.NAMESPACE.equals(namespace)) {
                    result.add(StockPositionParser.INSTANCE.parse(parser));
                }
            } else {
                // Any other element, whatever its namespace, is skipped with its subtree, so the
                // next END_TAG belongs to Products.
                XmlUtils.skipSubTree(parser);
            }
        }
        return result;
    }

    /**
     * Reads one StockPosition in the v2 format, where the two registration ids come in
     * InformF1RegId and InformF2RegId.
     */
    public static final class StockPositionParser {
        public static final StockPositionParser INSTANCE = new StockPositionParser();

        private StockPositionParser() {}

        /**
         * Loops over the position's children until its end tag, keeping the last value of any
         * repeated field. All four values are required, and a missing one raises XmlParseException
         * only after the whole position has been read. For example, a position with Product,
         * Quantity and InformF1RegId but no InformF2RegId fails at the last check.
         */
        public RestsDocDto.RestItemDto parse(XmlPullParser parser)
                throws XmlParseException, IOException, XmlPullParserException {
            ProductDto myProduct = null;
            BigDecimal myQuantity = null;
            String myInformAId = null;
            String myInformBId = null;
            while (true) {
                int event = parser.next();

                if (event == XmlPullParser.END_TAG)
                    break;
                if (event != XmlPullParser.START_TAG || !NAMESPACE.equals(parser.getNamespace())) {
                    if (event == XmlPullParser.START_TAG)
                        XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (QUANTITY_TAG.equals(name)) {
                    myQuantity = NumberUtils.parseDecimal(XmlUtils.readText(parser));
                } else if (INFORM_F1_REG_ID_TAG.equals(name)) {
                    myInformAId = XmlUtils.readText(parser);
                } else if (INFORM_F2_REG_ID_TAG.equals(name)) {
                    myInformBId = XmlUtils.readText(parser);
                } else if (PRODUCT_TAG.equals(name)) {
                    // Product parsing is handed to the shared ProductRefXmlCodec, which must
                    // return with the parser on Product's end tag for this loop to stay in step.
                    myProduct = ProductRefXmlCodec.instance.parseProductInfo(parser);
                } else {
                    XmlUtils.skipSubTree(parser);
                }
            }
            if (myProduct == null)
                throw new XmlParseException();

            if (myQuantity == null)
                throw new XmlParseException();

            if (myInformAId == null)
                throw new XmlParseException();

            if (myInformBId == null)
                throw new XmlParseException();

            return new RestsDocDto.RestItemDto(myProduct,
                    myQuantity,
                    myInformAId,
                    myInformBId);
        }

        private static final String NAMESPACE = "http://fsrar.ru/WEGAIS/ReplyRests_v2";

        private static final String QUANTITY_TAG = "Quantity";
        private static final String INFORM_F1_REG_ID_TAG = "InformF1RegId";
        private static final String INFORM_F2_REG_ID_TAG = "InformF2RegId";
        private static final String PRODUCT_TAG = "Product";
    }

    /**
     * Reads one StockPosition in the v1 format. It matches StockPositionParser except that the ids
     * come in InformARegId and InformBRegId, and they map to the same two RestItemDto fields.
     */
    public static final class LegacyStockPositionParser {
        public static final LegacyStockPositionParser INSTANCE = new LegacyStockPositionParser();

        private LegacyStockPositionParser() {}

        public RestsDocDto.RestItemDto parse(XmlPullParser parser)
                throws XmlParseException, IOException, XmlPullParserException {
            ProductDto myProduct = null;
            BigDecimal myQuantity = null;
            String myInformAId = null;
            String myInformBId = null;
            while (true) {
                int event = parser.next();

                if (event == XmlPullParser.END_TAG)
                    break;
                if (event != XmlPullParser.START_TAG || !NAMESPACE.equals(parser.getNamespace())) {
                    if (event == XmlPullParser.START_TAG)
                        XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if (QUANTITY_TAG.equals(name)) {
                    myQuantity = NumberUtils.parseDecimal(XmlUtils.readText(parser));
                } else if (INFORM_A_REG_ID_TAG.equals(name)) {
                    myInformAId = XmlUtils.readText(parser);
                } else if (INFORM_B_REG_ID_TAG.equals(name)) {
                    myInformBId = XmlUtils.readText(parser);
                } else if (PRODUCT_TAG.equals(name)) {
                    myProduct = ProductRefXmlCodec.instance.parseProductInfo(parser);
                } else {
                    XmlUtils.skipSubTree(parser);
                }
            }
            // As in the v2 parser, the product, the quantity and both ids must all be present.
            if (myProduct == null)
                throw new XmlParseException();

            if (myQuantity == null)
                throw new XmlParseException();

            if (myInformAId == null)
                throw new XmlParseException();

            if (myInformBId == null)
                throw new XmlParseException();

            return new RestsDocDto.RestItemDto(myProduct,
                    myQuantity,
                    myInformAId,
                    myInformBId);
        }

        /**
         * parseStock uses this value to route a position to this parser, and it also filters this
         * parser's own children.
         */
        private static final String NAMESPACE = "http://fsrar.ru/WEGAIS/ReplyRests";

        private static final String QUANTITY_TAG = "Quantity";
        private static final String INFORM_A_REG_ID_TAG = "InformARegId";
        private static final String INFORM_B_REG_ID_TAG = "InformBRegId";
        private static final String PRODUCT_TAG = "Product";
    }
}
