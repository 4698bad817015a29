/*
 * Builds the shop stock request, an empty element named QueryRestsShop_v2 appended under node.
 * create returns an empty DTO, and no version switch is applied, so the _v2 name is used in every
 * case.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.EmptyAnswerDto;

public final class QueryRestsShopMapper {
    public static final QueryRestsShopMapper INSTANCE = new QueryRestsShopMapper();

    private QueryRestsShopMapper() {
    }

    public final EmptyAnswerDto create() throws XmlParseException {
        return new EmptyAnswerDto();
    }

    public final void write(final Document xmlDocument, final Node documentsNode, final Node node) {
        Node queryRestsShopNode = XmlUtils.createElementNs(xmlDocument, documentsNode,
                "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", "QueryRestsShop_v2");

        node.appendChild(queryRestsShopNode);
    }
}
