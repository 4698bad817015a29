/*
 * Reads and writes the RegId that uniquely identifies a product, carried in a NameDto. The reader
 * takes RegId from either product-reference namespace and skips everything else. The writer
 * chooses the namespace from the ApiVersion, so the same DTO can be written for any of the three
 * versions.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.NameDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;

/**
 * Узел "Однозначная идентификация конкретной продукции"
 *
 */
public final class ProductRefXml {
    public static final ProductRefXml INSTANCE = new ProductRefXml();

    private ProductRefXml() {
    }

    /**
     * @throws XmlParseException если не удалось распарсить
     */
    public NameDto readProductRef(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String value = null;
        // The parser must start on the enclosing element's start tag. The loop stops at that
        // element's end tag, because each child is read or skipped through its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef") && !Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/ProductRef_v2")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            String name = parser.getName();
            if (name == null) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            switch (name) {
                case "RegId":
                    value = XmlUtils.readText(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }
        // RegId is not required, so a missing one yields a NameDto holding null, and a repeated
        // one keeps the last value.
        return new NameDto(value);
    }

    public void writeProductRef(Document document, Node xmlnsNode, Node parentNode, NameDto informATypeDto, ApiVersion version) {
        String namespace;
        // V2 and V3 share the ProductRef_v2 namespace, unlike ItemXml, where V3 uses CommonV3. Any
        // other version throws NoWhenBranchMatchedException.
        switch (version) {
            case V1:
                namespace = "http://fsrar.ru/WEGAIS/ProductRef";
                break;
            case V2:
            case V3:
                namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2";
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, namespace, "pref", "RegId", informATypeDto.getValue());
    }

}
