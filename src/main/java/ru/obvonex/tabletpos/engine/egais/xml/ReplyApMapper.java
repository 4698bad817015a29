/*
 * Parses a reply that lists products, accepting elements from either the ReplyAP namespace or its
 * _v2 variant at both levels. parse looks for Products among the children of the current element,
 * parseProducts reads each Product through ProductRefXmlCodec.parseProductInfo, and the result is
 * wrapped in a ProductsDto. There is no writer; this mapper only reads.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto;
import ru.obvonex.tabletpos.engine.egais.dto.ProductsDto;
import kotlin.jvm.internal.Intrinsics;

public final class ReplyApMapper {
    public static final ReplyApMapper INSTANCE = new ReplyApMapper();

    private ReplyApMapper() {
    }

    /**
     * Starts with an empty list, so a reply without Products yields an empty ProductsDto. A second
     * Products element replaces the list built from the first.
     */
    public final ProductsDto parse(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<ProductDto> productsInfo = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && ((Intrinsics.areEqual((Object) parser.getNamespace(), (Object)"http://fsrar.ru/WEGAIS/ReplyAP")
                    || Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/ReplyAP_v2")))) {
                String name = parser.getName();
                // a tag without a name is skipped like an unknown one
                switch (name == null ? "" : name) {
                    case "Products": {
                        productsInfo = parseProducts(parser);
                        break;
                    }
                    default:
                        XmlUtils.skipSubTree(parser);
                }
            }
        }
        if (productsInfo == null) {
            throw new XmlParseException();
        }
        return new ProductsDto(productsInfo);
    }

    /**
     * Returns products in document order. Only Product tags in the two accepted namespaces are
     * added; other names there are skipped together with their content.
     */
    private List<ProductDto> parseProducts(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<ProductDto> productsInfo = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && ((Intrinsics.areEqual((Object) parser.getNamespace(), (Object)"http://fsrar.ru/WEGAIS/ReplyAP")
                            || Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/ReplyAP_v2")))) {
                String name = parser.getName();
                // a tag without a name is skipped like an unknown one
                switch (name == null ? "" : name) {
                    case "Product": {
                        productsInfo.add(ProductRefXmlCodec.instance.parseProductInfo(parser));
                        break;
                    }
                    default:
                        XmlUtils.skipSubTree(parser);
                }
            }
        }
        return productsInfo;
    }
}
