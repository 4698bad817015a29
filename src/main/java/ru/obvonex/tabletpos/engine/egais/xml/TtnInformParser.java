/*
 * Reads a registered waybill reply into a WaybillDto made of a header and a list of positions,
 * accepting both the TTNInformBReg and the TTNInformF2Reg namespaces through isTtnNamespace. parse
 * sends Header to parseHeader and Content to parseContent, which hands each Position to
 * TtnPositionParser. Party elements in the header go to PartyParser together with an ApiVersion
 * taken from the element's namespace. Each parse method starts on an element's start tag and ends
 * at the first end tag it reaches, so every child must be read or skipped up to its own end tag. A
 * missing required element raises XmlParseException after the enclosing element has been read.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillDto;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;

public final class TtnInformParser {
    public static final TtnInformParser INSTANCE = new TtnInformParser();

    private TtnInformParser() {}

    public WaybillDto parse(XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        WaybillDto.WaybillHeaderDto myHeader = null;
        List<WaybillDto.WaybillPositionDto> myContent = null;

        while (true) {
            int event = parser.next();

            if (event == XmlPullParser.END_TAG)
                break;
            if (event != XmlPullParser.START_TAG || !isTtnNamespace(parser.getNamespace())) {
                if (event == XmlPullParser.START_TAG)
                    XmlUtils.skipSubTree(parser);
                continue;
            }

            String name = parser.getName();
            if ("Header".equals(name)) {
                myHeader = parseHeader(parser);
            } else if ("Content".equals(name)) {
                myContent = parseContent(parser);
            } else {
                XmlUtils.skipSubTree(parser);
            }
        }
        // Header and Content are both required. A Content with no positions still passes and gives
        // an empty list.
        if (myHeader == null)
            throw new XmlParseException();

        if (myContent == null)
            throw new XmlParseException();

        return new WaybillDto(myHeader, myContent);
    }

    private WaybillDto.WaybillHeaderDto parseHeader(XmlPullParser parser)
            throws XmlParseException, IOException, XmlPullParserException {
        String myIdentity = null;
        String myWbRegId = null;
        String myEgaisFixNumber = null;
        Date myEgaisFixDate = null;
        String myWbNumber = null;
        Date myWbDate = null;
        OrgInfoDto myShipper = null;
        OrgInfoDto myConsignee = null;
        OrgInfoDto mySupplier = null;

        while (true) {
            int event = parser.next();

            if (event == XmlPullParser.END_TAG)
                break;
            if (event != XmlPullParser.START_TAG || !isTtnNamespace(parser.getNamespace())) {
                if (event == XmlPullParser.START_TAG)
                    XmlUtils.skipSubTree(parser);
                continue;
            }

            // The ApiVersion is chosen for each header child from that child's namespace:
            // TTNInformBReg gives V1 and TTNInformF2Reg gives V2.
            String namespace = parser.getNamespace();
            ApiVersion version;
            if ("http://fsrar.ru/WEGAIS/TTNInformBReg".equals(namespace)) {
                version = ApiVersion.V1;
            } else if ("http://fsrar.ru/WEGAIS/TTNInformF2Reg".equals(namespace)) {
                version = ApiVersion.V2;
            } else {
                version = ApiVersion.V2;
            }

            String name = parser.getName();
            if ("Identity".equals(name)) {
                myIdentity = XmlUtils.readText(parser);
            } else if ("WBRegId".equals(name)) {
                myWbRegId = XmlUtils.readText(parser);
            } else if ("EGAISFixNumber".equals(name)) {
                myEgaisFixNumber = XmlUtils.readText(parser);
            } else if ("EGAISFixDate".equals(name)) {
                try {
                    // Dates use the fixed pattern yyyy-MM-dd with Locale.US. Text that does not
                    // match raises ParseException, which is rewrapped as XmlParseException so that
                    // callers see a single failure type.
                    myEgaisFixDate = DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                } catch (ParseException e) {
                    throw new XmlParseException(e);
                }
            } else if ("WBNUMBER".equals(name)) {
                myWbNumber = XmlUtils.readText(parser);
            } else if ("WBDate".equals(name)) {
                try {
                    myWbDate = DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                } catch (ParseException e) {
                    throw new XmlParseException(e);
                }
            } else if ("Shipper".equals(name)) {
                // Shipper, Consignee and Supplier share one party parser, which receives the
                // version derived from the namespace.
                myShipper = PartyParser.INSTANCE.parse(parser, version);
            } else if ("Consignee".equals(name)) {
                myConsignee = PartyParser.INSTANCE.parse(parser, version);
            } else if ("Supplier".equals(name)) {
                mySupplier = PartyParser.INSTANCE.parse(parser, version);
            } else {
                XmlUtils.skipSubTree(parser);
            }
        }
        // WBRegId, WBNUMBER, WBDate, Shipper and Consignee are required. Identity, EGAISFixNumber,
        // EGAISFixDate and Supplier may be absent, in which case they are passed on as null.
        if (myWbRegId == null)
            throw new XmlParseException();

        if (myWbNumber == null)
            throw new XmlParseException();

        if (myWbDate == null)
            throw new XmlParseException();

        if (myShipper == null)
            throw new XmlParseException();

        if (myConsignee == null)
            throw new XmlParseException();

        return new WaybillDto.WaybillHeaderDto(
                myIdentity,
                myWbRegId,
                myEgaisFixNumber,
                myEgaisFixDate,
                myWbNumber,
                myWbDate,
                myShipper,
                myConsignee,
                mySupplier);
    }

    /**
     * Collects positions in document order. Non-Position children in a waybill namespace, and any
     * children outside it, are skipped with their subtrees.
     */
    private List<WaybillDto.WaybillPositionDto> parseContent(XmlPullParser parser)
            throws XmlParseException, IOException, XmlPullParserException {
        List<WaybillDto.WaybillPositionDto> result = new ArrayList<>();

        while (true) {
            int event = parser.next();

            if (event == XmlPullParser.END_TAG)
                break;
            if (event != XmlPullParser.START_TAG || !isTtnNamespace(parser.getNamespace())) {
                if (event == XmlPullParser.START_TAG)
                    XmlUtils.skipSubTree(parser);
                continue;
            }

            if ("Position".equals(parser.getName())) {
                result.add(TtnPositionParser.INSTANCE.parse(parser));
            } else {
                XmlUtils.skipSubTree(parser);
            }
        }
        return result;
    }

    // Both the v1 and the v2 waybill registration formats are accepted
    private static boolean isTtnNamespace(String namespace) {
        return "http://fsrar.ru/WEGAIS/TTNInformBReg".equals(namespace)
                || "http://fsrar.ru/WEGAIS/TTNInformF2Reg".equals(namespace);
    }

    /**
     * Reads one waybill Position and keeps only its identity, its registration id and its bottling
     * date; all other children are skipped.
     */
    public static final class TtnPositionParser {
        public static final TtnPositionParser INSTANCE = new TtnPositionParser();

        private TtnPositionParser() {}

        public WaybillDto.WaybillPositionDto parse(XmlPullParser parser)
                throws XmlParseException, IOException, XmlPullParserException {
            String myIdentity = null;
            String myInformBId = null;
            Date myBottlingDate = null;

            while (true) {
                int event = parser.next();

                if (event == XmlPullParser.END_TAG) {
                    break;
                }
                if (event != XmlPullParser.START_TAG || !isTtnNamespace(parser.getNamespace())) {
                    if (event == XmlPullParser.START_TAG)
                        XmlUtils.skipSubTree(parser);
                    continue;
                }

                String name = parser.getName();
                if ("Identity".equals(name)) {
                    myIdentity = XmlUtils.readText(parser);
                } else if ("InformBRegId".equals(name)) {
                    myInformBId = XmlUtils.readText(parser);
                } else if ("InformF2RegId".equals(name)) {
                    myInformBId = XmlUtils.readText(parser);
                } else if ("BottlingDate".equals(name)) {
                    try {
                        // BottlingDate is optional, but when it is present it must match
                        // yyyy-MM-dd.
                        myBottlingDate = DateUtils.parseDate(XmlUtils.readText(parser), Locale.US, "yyyy-MM-dd");
                    } catch (ParseException e) {
                        throw new XmlParseException(e);
                    }
                } else {
                    XmlUtils.skipSubTree(parser);
                }
            }

            // Identity and the registration id are required. A missing bottling date is passed on
            // as null.
            if (myIdentity == null)
                throw new XmlParseException();

            if (myInformBId == null)
                throw new XmlParseException();

            return new WaybillDto.WaybillPositionDto(
                    myIdentity,
                    myInformBId,
                    myBottlingDate);
        }
    }
}
