/*
 * Reads and writes the query resend document, which carries its parameters inside a Parameters
 * element. parse scans the children for Parameters in the query-parameters namespace, collects
 * each Parameter through QueryParameterXmlCodec, and keeps only the first one in an
 * ItemParameterDto. write builds the reverse structure: a QueryResendDoc element under node,
 * holding a Parameters element, holding the single parameter. Both directions rely on
 * QueryParameterXmlCodec for the Parameter element itself.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ItemParameterDto;
import ru.obvonex.tabletpos.engine.egais.dto.ParameterValueDto;

public final class QueryResendDocMapper {
    public static final QueryResendDocMapper INSTANCE = new QueryResendDocMapper();

    private QueryResendDocMapper() {
    }

    /**
     * Throws XmlParseException when no Parameters element is found or when it holds no Parameter
     * children. With three Parameter entries only the first is kept and the other two are dropped.
     * If Parameters appears twice, the later list replaces the earlier one.
     */
    public final ItemParameterDto parse(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<ParameterValueDto> parameterValues = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/QueryParameters")) {
                String name = parser.getName();
                // a tag without a name is skipped like an unknown one
                switch (name == null ? "" : name) {
                    case "Parameters": {
                        parameterValues = parseParameters(parser);
                        break;
                    }

                    // Unknown names in this namespace are skipped together with their content.
                    default:
                        XmlUtils.skipSubTree(parser);
                }

            }
        }
        if (parameterValues == null || parameterValues.isEmpty()) {
            throw new XmlParseException();
        }

        return new ItemParameterDto(parameterValues.get(0));
    }

    /**
     * Returns the parameters in document order. The list is empty when Parameters has no Parameter
     * child, and parse then rejects it.
     */
    private List<ParameterValueDto> parseParameters(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        List<ParameterValueDto> parameterValues = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/QueryParameters")) {
                String name = parser.getName();
                // a tag without a name is skipped like an unknown one
                switch (name == null ? "" : name) {
                    case "Parameter": {
                        parameterValues.add(QueryParameterXmlCodec.INSTANCE.read(parser));
                        break;
                    }

                    default:
                        XmlUtils.skipSubTree(parser);
                }

            }
        }
        return parameterValues;
    }

    /**
     * node is the parent that receives the new QueryResendDoc element; documentsNode is only
     * handed to XmlUtils and the codec when elements are created.
     */
    public final void write(final Document xmlDocument, final Node documentsNode, final Node node, final ItemParameterDto queryResendDocDto) {
        Node resendDocNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01",
                "ns", "QueryResendDoc");
        node.appendChild(resendDocNode);

        resendDocNode.appendChild(buildParameters(xmlDocument, documentsNode, queryResendDocDto));

    }

    /**
     * Writes exactly one Parameter under a "qp"-prefixed Parameters element, which matches the
     * single entry that parse keeps.
     */
    private Node buildParameters(final Document document, final Node node, final ItemParameterDto itemDto) {
        Node parametersNode = XmlUtils.createElementNs(document, node, "http://fsrar.ru/WEGAIS/QueryParameters", "qp", "Parameters");
        parametersNode.appendChild(QueryParameterXmlCodec.INSTANCE.write(document, node, itemDto.getParameter()));
        return parametersNode;
    }
}
