/*
 * Reads and writes the query for remaining stock by code, which wraps a single query parameter.
 * parse looks for Parameters in the query-parameters namespace, takes a Parameter from it through
 * QueryParameterXmlCodec and wraps it in a RecordParameterDto. write places a QueryRestBCode
 * element under node, containing Parameters and that parameter. parse declares no checked
 * exceptions, but everything it throws passes through rethrow, so I/O, pull-parser and
 * XmlParseException failures still reach the caller unchanged.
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
import ru.obvonex.tabletpos.engine.egais.dto.RecordParameterDto;

public final class QueryRestBCodeMapper {
    public static final QueryRestBCodeMapper INSTANCE = new QueryRestBCodeMapper();

    private QueryRestBCodeMapper() {
    }

    /**
     * Fails with XmlParseException when no Parameters element is present; parseParameters throws
     * the same when Parameters holds no Parameter.
     */
    public final RecordParameterDto parse(final XmlPullParser parser) {
        try {
            ParameterValueDto parameterValueDto = null;
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/QueryParameters")) {
                    String name = parser.getName();
                    // a tag without a name is skipped like an unknown one
                    switch (name == null ? "" : name) {
                        case "Parameters": {
                            parameterValueDto = parseParameters(parser);
                            break;
                        }

                        default:
                            XmlUtils.skipSubTree(parser);
                    }

                }
            }

            if (parameterValueDto == null) {
                throw new XmlParseException();
            }

            return new RecordParameterDto(parameterValueDto);
        } catch (Throwable e) {
            // rethrow throws the very same exception object, so callers can still catch
            // XmlParseException or IOException even though the signature does not list them.
            throw rethrow(e);
        }
    }

    /**
     * Each Parameter overwrites the previous one, so with two entries the second is returned.
     */
    private ParameterValueDto parseParameters(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        ParameterValueDto parameterValueDto = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && Intrinsics.areEqual((Object) parser.getNamespace(), (Object) "http://fsrar.ru/WEGAIS/QueryParameters")) {
                String name = parser.getName();
                // a tag without a name is skipped like an unknown one
                switch (name == null ? "" : name) {
                    case "Parameter": {
                        parameterValueDto = QueryParameterXmlCodec.INSTANCE.read(parser);
                        break;
                    }
                    default: {
                        XmlUtils.skipSubTree(parser);
                    }
                }
            }
        }

        if (parameterValueDto == null) {
            throw new XmlParseException();
        }

        return parameterValueDto;
    }

    /**
     * node receives the new QueryRestBCode element; documentsNode is only passed to XmlUtils and
     * the codec when elements are created.
     */
    public final void write(final Document xmlDocument, final Node documentsNode, final Node node, final RecordParameterDto queryRestBCodeDto) {
        Node scodeNode = XmlUtils.createElementNs(xmlDocument, documentsNode, "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01",
                "ns", "QueryRestBCode");

        node.appendChild(scodeNode);

        scodeNode.appendChild(buildParameters(xmlDocument, documentsNode, queryRestBCodeDto));

    }

    private Node buildParameters(final Document document, final Node node, final RecordParameterDto recordDto) {
        Node parametersNode = XmlUtils.createElementNs(document, node, "http://fsrar.ru/WEGAIS/QueryParameters", "qp", "Parameters");
        parametersNode.appendChild(QueryParameterXmlCodec.INSTANCE.write(document, node, recordDto.getParameter()));
        return parametersNode;
    }

    // Passes checked exceptions on without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable passes through unchanged. The
        // RuntimeException return type only lets callers write "throw rethrow(e)", so the compiler
        // sees that the calling method ends there.
        throw (T) thrown;
    }
}
