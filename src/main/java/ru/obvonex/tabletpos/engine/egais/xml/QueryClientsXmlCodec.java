/*
 * Reads and writes the client-query request element, whose root name is chosen by API version.
 * parseQueryClients looks for the Parameters element in the query-parameters namespace, and
 * parseParameters picks the Parameter inside it and hands it to QueryParameterXmlCodec. The value
 * is wrapped in an AccountParameterDto. Writing creates the versioned root in the document
 * namespace, appends it to the caller's parent and fills it with a Parameters element holding one
 * parameter.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import kotlin.NoWhenBranchMatchedException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.AccountParameterDto;
import ru.obvonex.tabletpos.engine.egais.dto.ParameterValueDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;

/**
 * Parses and writes QueryClients/QueryClients_v2 XML structures.
 *
 */
public final class QueryClientsXmlCodec {

    public static final QueryClientsXmlCodec instance = new QueryClientsXmlCodec();

    private QueryClientsXmlCodec() {
    }

    /**
     * Expects the parser on the root request element; its name is not checked, so both root names
     * parse alike. Foreign-namespace or unknown children are skipped, a repeated Parameters keeps
     * the last one, and a missing one throws XmlParseException.
     */
    @NotNull
    public final AccountParameterDto parseQueryClients(@NotNull XmlPullParser parser)
            throws XmlParseException, IOException, XmlPullParserException {
        ParameterValueDto parameter = null;

        // Ending at the first END_TAG works only because each handled or skipped child is consumed
        // up to its own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (!Objects.equals(parser.getNamespace(),
                    "http://fsrar.ru/WEGAIS/QueryParameters")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }

            String name = parser.getName();
            if (name == null) {
                XmlUtils.skipSubTree(parser);
                continue;
            }

            switch (name) {
                case "Parameters":
                    parameter = parseParameters(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }

        if (parameter == null) {
            throw new XmlParseException();
        }

        return new AccountParameterDto(parameter);
    }

    /**
     * Keeps the last Parameter child of Parameters; a Parameters element with no Parameter throws
     * XmlParseException, which propagates out of parseQueryClients.
     */
    @NotNull
    private ParameterValueDto parseParameters(@NotNull XmlPullParser parser)
            throws XmlParseException, IOException, XmlPullParserException {
        ParameterValueDto parameter = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (!Objects.equals(parser.getNamespace(), "http://fsrar.ru/WEGAIS/QueryParameters")) {
                XmlUtils.skipSubTree(parser);
                continue;
            }

            String name = parser.getName();
            if (name == null) {
                XmlUtils.skipSubTree(parser);
                continue;
            }

            switch (name) {
                case "Parameter":
                    parameter = QueryParameterXmlCodec.INSTANCE.read(parser);
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }

        if (parameter == null) {
            throw new XmlParseException();
        }

        return parameter;
    }

    /**
     * V1 uses QueryClients, and V2 and V3 share QueryClients_v2; only the root name depends on the
     * version.
     */
    public final void writeQueryClients(
            @NotNull Document xmlDocument,
            @NotNull Node documentsNode,
            @NotNull Node parentNode,
            @NotNull AccountParameterDto queryClientsDto,
            @NotNull ApiVersion version
    ) {

        String rootName;

        switch (version) {
            case V1:
                rootName = "QueryClients";
                break;
            case V2:
            case V3:
                rootName = "QueryClients_v2";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        
        

        // The root gets the ns prefix in the document namespace and is attached to parentNode
        // first; its Parameters child uses the qp prefix in the query-parameters namespace.
        Node queryParameterNode = XmlUtils.createElementNs(xmlDocument, documentsNode,
                "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "ns", rootName);
        parentNode.appendChild(queryParameterNode);
        
        queryParameterNode.appendChild(buildParametersNode(xmlDocument, documentsNode, queryClientsDto));
    }

    /**
     * Builds a detached Parameters element whose single child is the node QueryParameterXmlCodec
     * returns for the DTO's parameter; the caller appends it.
     */
    @NotNull
    private Node buildParametersNode(Document document, Node node, AccountParameterDto accountParameter) {
        Node parametersNode = XmlUtils.createElementNs(document, node,
                "http://fsrar.ru/WEGAIS/QueryParameters", "qp", "Parameters");

        parametersNode.appendChild(QueryParameterXmlCodec.INSTANCE
                .write(document, node, accountParameter.getParameter()));

        return parametersNode;
    }
}
