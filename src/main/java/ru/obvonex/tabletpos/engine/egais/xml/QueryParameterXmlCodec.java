/*
 * Reads and writes a single query parameter, a Name and Value pair in the QueryParameters
 * namespace, held as a ParameterValueDto.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import kotlin.jvm.internal.Intrinsics;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.ParameterValueDto;

public final class QueryParameterXmlCodec {

    public static final QueryParameterXmlCodec INSTANCE = new QueryParameterXmlCodec();

    private QueryParameterXmlCodec() {}

    /**
     * Takes the parser on the start tag of the parameter element and reads its children until the
     * first END_TAG. A later Name or Value overwrites an earlier one, and children that are
     * unknown or in another namespace are skipped. Both values are required, so a parameter with
     * only a Name throws XmlParseException.
     */
    public final ParameterValueDto read(XmlPullParser parser)
            throws XmlParseException, IOException, XmlPullParserException {
        Intrinsics.checkParameterIsNotNull(parser, "parser");

        String paramName = null;
        String paramValue = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            if (!Intrinsics.areEqual(parser.getNamespace(), "http://fsrar.ru/WEGAIS/QueryParameters")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            String name = parser.getName();
            // A missing tag name is treated like an unknown one
            switch (name != null ? name : "") {
                case "Name":
                    paramName = XmlUtils.readText(parser);
                    break;
                case "Value":
                    paramValue = XmlUtils.readText(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }
        if (paramName == null) {
            throw new XmlParseException();
        }
        if (paramValue == null) {
            throw new XmlParseException();
        }
        return new ParameterValueDto(paramName, paramValue);
    }


    /**
     * Builds a qp:Parameter element with a Name child and then a Value child, and returns it.
     * write itself attaches it to no parent, so the caller must place it. documentsNode is only
     * passed to XmlUtils in the position the other writers fill with xmlnsNode.
     */
    public final Node write(Document xmlDocument, Node documentsNode, ParameterValueDto parameterDto) {
        Intrinsics.checkParameterIsNotNull(xmlDocument, "xmlDocument");
        Intrinsics.checkParameterIsNotNull(documentsNode, "documentsNode");
        Intrinsics.checkParameterIsNotNull(parameterDto, "parameterDto");
        Node paramNode = XmlUtils.createElementNs(xmlDocument,
                documentsNode,
                "http://fsrar.ru/WEGAIS/QueryParameters",
                "qp",
                "Parameter");
        XmlUtils.appendTextElement(xmlDocument,
                documentsNode,
                paramNode,
                "http://fsrar.ru/WEGAIS/QueryParameters",
                "qp",
                "Name",
                parameterDto.getName());
        XmlUtils.appendTextElement(xmlDocument,
                documentsNode,
                paramNode,
                "http://fsrar.ru/WEGAIS/QueryParameters",
                "qp",
                "Value",
                parameterDto.getValue());
        return paramNode;
    }
}
