/*
 * Reads and writes the transport block of an EGAIS waybill: ten TRAN_* text elements held as plain
 * strings in TransportDto. parseTransport accepts these elements from any of the three TTNSingle
 * namespaces and in any order. writeTransport writes them into a parent node supplied by the
 * caller, under the one namespace chosen by the ApiVersion. Parsing starts on the enclosing
 * element's start tag and stops at its end tag.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;

import kotlin.NoWhenBranchMatchedException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.TransportDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;

public final class TransportXml {
    public static final TransportXml instance = new TransportXml();

    private TransportXml() {
    }

    /**
     * Every field is optional: an element that never appears leaves its value null, and a repeated
     * element keeps the last text read. The namespace test accepts all three versions, so a block
     * that mixes them is still read.
     */
    public final TransportDto parseTransport(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        String str5 = null;
        String str6 = null;
        String str7 = null;
        String str8 = null;
        String str9 = null;
        String str10 = null;

        // 3 = END_TAG, 2 = START_TAG; elements of any TTNSingle version are accepted
        while (parser.next() != 3) {
            if (parser.getEventType() == 2) {
                if ("http://fsrar.ru/WEGAIS/TTNSingle".equals(parser.getNamespace()) || "http://fsrar.ru/WEGAIS/TTNSingle_v2".equals(parser.getNamespace()) || "http://fsrar.ru/WEGAIS/TTNSingle_v3".equals(parser.getNamespace())) {
                    String name = parser.getName();
                    if (name != null) {
                        switch (name) {
                            case "TRAN_LOADPOINT":
                                str7 = XmlUtils.readText(parser);
                                continue;
                            case "TRAN_DRIVER":
                                str6 = XmlUtils.readText(parser);
                                continue;
                            case "TRAN_TRAILER":
                                str4 = XmlUtils.readText(parser);
                                continue;
                            case "TRAN_COMPANY":
                                str2 = XmlUtils.readText(parser);
                                continue;
                            case "TRAN_CUSTOMER":
                                str5 = XmlUtils.readText(parser);
                                continue;
                            case "TRAN_CAR":
                                str3 = XmlUtils.readText(parser);
                                continue;
                            case "TRAN_TYPE":
                                str = XmlUtils.readText(parser);
                                continue;
                            case "TRAN_REDIRECT":
                                str9 = XmlUtils.readText(parser);
                                continue;
                            case "TRAN_FORWARDER":
                                str10 = XmlUtils.readText(parser);
                                continue;
                            case "TRAN_UNLOADPOINT":
                                str8 = XmlUtils.readText(parser);
                                continue;
                            default:
                                break;
                        }
                    }
                    // A child in these namespaces with an unknown name is skipped along with its
                    // subtree, so its nested text is not taken for a TRAN_* value.
                    XmlUtils.skipSubTree(parser);
                }
            }
        }
        // The arguments are all Strings and go in by position: type, company, car, trailer,
        // customer, driver, load point, unload point, redirect, forwarder. This order must match
        // the TransportDto constructor, because a swapped pair would compile and silently put
        // values in the wrong fields.
        return new TransportDto(str, str2, str3, str4, str5, str6, str7, str8, str9, str10);
    }

    /**
     * Appends the ten elements directly under parentNode without a wrapper element; the caller
     * creates and places the parent.
     */
    public final void writeTransport(Document document, Node xmlnsNode, Node parentNode, TransportDto transportDto, ApiVersion version) {
        String ns;
        // Only the namespace depends on the version; the wb prefix and the element names are the
        // same for V1, V2 and V3. A null version throws NullPointerException at the switch, and
        // any other constant throws NoWhenBranchMatchedException.
        switch (version) {
            case V1:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle";
                break;
            case V2:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle_v2";
                break;
            case V3:
                ns = "http://fsrar.ru/WEGAIS/TTNSingle_v3";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // The elements are written in this fixed order, which need not match the read order
        // because parseTransport matches children by name.
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, ns, "wb", "TRAN_CAR", transportDto.getCar());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, ns, "wb", "TRAN_COMPANY", transportDto.getCompany());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, ns, "wb", "TRAN_CUSTOMER", transportDto.getCustomer());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, ns, "wb", "TRAN_DRIVER", transportDto.getDriver());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, ns, "wb", "TRAN_FORWARDER", transportDto.getForwarder());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, ns, "wb", "TRAN_LOADPOINT", transportDto.getLoadPoint());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, ns, "wb", "TRAN_UNLOADPOINT", transportDto.getUnloadPoint());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, ns, "wb", "TRAN_TYPE", transportDto.getType());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, ns, "wb", "TRAN_TRAILER", transportDto.getTrailer());
        XmlUtils.appendTextElement(document, xmlnsNode, parentNode, ns, "wb", "TRAN_REDIRECT", transportDto.getRedirect());
    }
}
