/*
 * Builds the request for current stock, which has no content beyond its element name. The name
 * depends on the API version, and write appends the empty element under node; create only returns
 * an empty DTO.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import kotlin.NoWhenBranchMatchedException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.EmptyRequestDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;

public final class QueryRestsMapper {
    public static final QueryRestsMapper INSTANCE = new QueryRestsMapper();

    private QueryRestsMapper() {
    }

    public final EmptyRequestDto create() throws XmlParseException {
        return new EmptyRequestDto();
    }

    public final void write(final Document xmlDocument, final Node documentsNode, final Node node, final ApiVersion version) {
        String nodeName;
        // V1 uses QueryRests, while V2 and V3 share QueryRests_v2. A version with no case here
        // throws NoWhenBranchMatchedException.
        switch (version) {
            case V1:
                nodeName = "QueryRests";
                break;

            case V2:
            case V3:
                nodeName = "QueryRests_v2";
                break;

            default:
                throw new NoWhenBranchMatchedException();
        }

        Node queryRestsNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01",
                "ns", nodeName);
        node.appendChild(queryRestsNode);
    }
}
