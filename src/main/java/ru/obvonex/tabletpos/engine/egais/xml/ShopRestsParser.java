/*
 * Reads a shop rests reply in the ReplyRestsShop_v2 namespace into a RestsReturnDto made of a
 * rests date and a list of items, each a product with a quantity. parse handles the top-level
 * children, parseProducts handles the Products element, and ShopPositionParser handles each
 * ShopPosition. Each level accepts only that one namespace and skips other start tags with their
 * subtrees. Each parse method begins on an element's start tag and stops at the first end tag it
 * meets, so every child must be consumed in full.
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
import ru.obvonex.tabletpos.engine.egais.dto.RestsReturnDto;
import ru.evotor.utils.NumberUtils;

public final class ShopRestsParser {
    public static final ShopRestsParser INSTANCE = new ShopRestsParser();

    private ShopRestsParser() {}

    public RestsReturnDto parse(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        Date myRestsDate = null;
        List<RestsReturnDto.ReturnItemDto> myProducts = null;

        while (true) {
            int event = parser.next();

            if (event == XmlPullParser.END_TAG)
                break;
            if (event != XmlPullParser.START_TAG
                    || !"http://fsrar.ru/WEGAIS/ReplyRestsShop_v2".equals(parser.getNamespace())) {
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
                // A second Products element replaces the first list.
                myProducts = parseProducts(parser);
            } else {
                XmlUtils.skipSubTree(parser);
            }
        }
        // Only the date is required. With no Products element, the items passed on are null, while
        // an empty Products element yields an empty list.
        if (myRestsDate == null)
            throw new XmlParseException();

        return new RestsReturnDto(
                myRestsDate,
                myProducts);
    }

    private List<RestsReturnDto.ReturnItemDto> parseProducts(XmlPullParser parser)
            throws XmlParseException, IOException, XmlPullParserException {
        List<RestsReturnDto.ReturnItemDto> result = new ArrayList<>();

        while (true) {
            int event = parser.next();

            if (event == XmlPullParser.END_TAG)
                break;
            // Here the namespace is checked before the name, so a ShopPosition in another
            // namespace is skipped rather than parsed.
            if (event != XmlPullParser.START_TAG
                    || !"http://fsrar.ru/WEGAIS/ReplyRestsShop_v2".equals(parser.getNamespace())) {
                if (event == XmlPullParser.START_TAG)
                    XmlUtils.skipSubTree(parser);
                continue;
            }

            if ("ShopPosition".equals(parser.getName())) {
                result.add(ShopPositionParser.INSTANCE.parse(parser));
            } else {
                XmlUtils.skipSubTree(parser);
            }
        }
        return result;
    }

    public static final class ShopPositionParser {
        public static final ShopPositionParser INSTANCE = new ShopPositionParser();

        private ShopPositionParser() {}

        /**
         * Both Product and Quantity must appear in the position, or XmlParseException is raised. A
         * repeated element keeps its last value, and any other position fields are skipped.
         */
        public RestsReturnDto.ReturnItemDto parse(XmlPullParser parser)
                throws XmlParseException, IOException, XmlPullParserException {
            ProductDto myProduct = null;
            BigDecimal myQuantity = null;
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
                } else if (PRODUCT_TAG.equals(name)) {
                    // ProductRefXmlCodec reads the nested product and has to leave the parser on
                    // Product's end tag.
                    myProduct = ProductRefXmlCodec.instance.parseProductInfo(parser);
                } else {
                    XmlUtils.skipSubTree(parser);
                }
            }
            if (myProduct == null)
                throw new XmlParseException();

            if (myQuantity == null)
                throw new XmlParseException();

            return new RestsReturnDto.ReturnItemDto(myProduct, myQuantity);
        }

        private static final String NAMESPACE = "http://fsrar.ru/WEGAIS/ReplyRestsShop_v2";

        private static final String QUANTITY_TAG = "Quantity";
        private static final String PRODUCT_TAG = "Product";
    }
}
