/*
 * Imitates the UTM's HTTP interface only. The real UTM passes documents on to the state system and
 * gets its replies later. This server decides everything itself and at once, building tickets,
 * registrations and query answers from the documents it holds in memory.
 */
package utm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands for the UTM, the state alcohol system's local transport module (an HTTP server).
 * Runs on loopback. Takes the documents the app posts to /opt/in/TYPE (multipart field xml_file),
 * keeps them, answers &lt;A&gt;&lt;url&gt;replyId&lt;/url&gt;&lt;sign/&gt;&lt;ver/&gt;&lt;/A&gt; and queues a Ticket for each;
 * lists its outgoing documents at /opt/out, returns (GET) and deletes (DELETE) them by url;
 * registers each waybill posted or loaded (TTNInformF2Reg: WBRegId and form-B ids);
 * answers QueryClients_v2, QueryAP_v2, QueryRests_v2, QueryRestsShop_v2 and QueryResendDoc with
 * documents built from the documents it holds (posted by the app or loaded with {@link #load});
 * takes sale cheques at /xml and answers their url and sign.
 */
public final class UtmServer {
    static final String NS = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01";
    static final String ORG = "http://fsrar.ru/WEGAIS/ClientRef_v2";
    static final String PREF = "http://fsrar.ru/WEGAIS/ProductRef_v2";

    private final String fsrarId;
    private HttpServer server;
    /** Counts over every instance, as the reg ids the state system gives are unique. */
    private static int seq;
    /** Every document held, as it was posted or loaded, in order. */
    private final List<Document> held = new ArrayList<>();
    /** Type of each posted document by its replyId. */
    private final Map<String, String> posted = new LinkedHashMap<>();
    /** Outgoing documents: path (TYPE/N) to {xml, replyId}. */
    private final Map<String, String[]> out = new LinkedHashMap<>();
    private final List<String> cheques = new ArrayList<>();
    /** Scheme and host:port the client reached us by (its Host header), for the urls we hand out. */
    private String base;

    public UtmServer(String fsrarId) {
        this.fsrarId = fsrarId;
    }

    public synchronized UtmServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Puts a document of another participant (e.g. a supplier's WayBill_v3) into the outgoing list. */
    public synchronized String load(String xml) throws Exception {
        Document doc = parse(xml);
        held.add(doc);
        String key = queue(rootType(doc), xml, null);
        if (rootType(doc).startsWith("WayBill_")) {
            String reg = register(doc);
            held.add(parse(reg));
            queue("TTNInformF2Reg", reg, null);
        }
        return key;
    }

    /** The registration the state system gives a waybill: its WBRegId and a form-B reg id per position. */
    private String register(Document waybill) throws Exception {
        // The real waybill registration is issued by the state system after it checks the waybill.
        // Here it is built at once, with n taken from the static counter that queue() also
        // advances, so n = 7 gives TTN-0000000007 and FB-0000070001 for the first position.
        String wbr = "http://fsrar.ru/WEGAIS/TTNInformF2Reg";
        int n = ++seq;
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        StringBuilder sb = new StringBuilder("<ns:TTNInformF2Reg xmlns:wbr=\"" + wbr + "\" xmlns:oref=\"" + ORG + "\"><wbr:Header>");
        // the waybill's own Identity (a child of its root); the app's own waybills carry none
        for (Node id = first(waybill.getDocumentElement(), rootType(waybill)).getFirstChild(); id != null; id = id.getNextSibling()) {
            if ("Identity".equals(id.getLocalName())) sb.append("<wbr:Identity>").append(id.getTextContent().trim()).append("</wbr:Identity>");
        }
        sb.append("<wbr:WBRegId>TTN-").append(String.format("%010d", n)).append("</wbr:WBRegId>")
                .append("<wbr:EGAISFixNumber>").append(n).append("</wbr:EGAISFixNumber><wbr:EGAISFixDate>").append(date)
                .append("</wbr:EGAISFixDate><wbr:WBNUMBER>").append(text(waybill.getElementsByTagNameNS("*", "NUMBER")))
                .append("</wbr:WBNUMBER><wbr:WBDate>").append(text(waybill.getElementsByTagNameNS("*", "Date")))
                .append("</wbr:WBDate>");
        for (String party : new String[]{"Shipper", "Consignee"}) {
            Element e = first(waybill.getDocumentElement(), party);
            sb.append("<wbr:").append(party).append(">").append(e == null ? "" : children(e)).append("</wbr:").append(party).append(">");
        }
        sb.append("</wbr:Header><wbr:Content>");
        NodeList positions = waybill.getElementsByTagNameNS("*", "Position");
        for (int i = 0; i < positions.getLength(); i++) {
            Element pos = (Element) positions.item(i);
            Node id = pos.getFirstChild();
            while (id != null && !"Identity".equals(id.getLocalName())) id = id.getNextSibling();
            sb.append("<wbr:Position><wbr:Identity>").append(id == null ? String.valueOf(i + 1) : id.getTextContent().trim())
                    .append("</wbr:Identity><wbr:InformF2RegId>FB-").append(String.format("%06d%04d", n, i + 1))
                    .append("</wbr:InformF2RegId></wbr:Position>");
        }
        return documents(sb.append("</wbr:Content></ns:TTNInformF2Reg>").toString());
    }

    public synchronized List<String> postedTypes() {
        return new ArrayList<>(posted.values());
    }

    public synchronized List<String> postedXml(String type) throws Exception {
        List<String> result = new ArrayList<>();
        for (Document d : held) {
            if (type.equals(rootType(d))) result.add(toString(d));
        }
        return result;
    }

    public synchronized List<String> cheques() {
        return new ArrayList<>(cheques);
    }

    public synchronized int outgoingCount() {
        return out.size();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host != null ? host : "localhost:" + getPort());
        String method = ex.getRequestMethod();
        int code = 200;
        String body;
        try {
            synchronized (this) {
                if ("POST".equals(method) && path.startsWith("/opt/in/")) {
                    body = accept(path.substring("/opt/in/".length()), xmlPart(ex));
                } else if ("POST".equals(method) && path.equals("/xml")) {
                    body = cheque(xmlPart(ex));
                } else if ("GET".equals(method) && (path.equals("/opt/out") || path.equals("/opt/out/"))) {
                    body = list();
                } else if (path.startsWith("/opt/out/") && out.containsKey(path.substring(9))) {
                    String[] doc = out.get(path.substring(9));
                    if ("DELETE".equals(method)) {
                        out.remove(path.substring(9));
                        body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><A><ver>2</ver></A>";
                    } else {
                        body = doc[0];
                    }
                } else {
                    code = 404;
                    body = error("Not found: " + path);
                }
            }
        } catch (Exception e) {
            code = 400;
            body = error(String.valueOf(e.getMessage()));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String accept(String type, String xml) throws Exception {
        Document doc = parse(xml);
        if (!type.equals(rootType(doc))) {
            throw new IllegalArgumentException("Document type " + rootType(doc) + " posted to " + type);
        }
        held.add(doc);
        String replyId = UUID.randomUUID().toString();
        posted.put(replyId, type);
        // Every document that passes the type check gets its ticket queued at once, and ticket()
        // always concludes Accepted. The real UTM's tickets come later from the state system and
        // can reject the document.
        queue("Ticket", ticket(type, replyId), replyId);
        String reply = answer(type, doc);
        if (reply != null) {
            queue(rootType(parse(reply)), reply, replyId);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><A><url>" + replyId + "</url><sign>" + sign(xml)
                + "</sign><ver>2</ver></A>";
    }

    private String cheque(String xml) throws Exception {
        Document doc = parse(xml);
        if (!"Cheque".equals(doc.getDocumentElement().getTagName())) {
            throw new IllegalArgumentException("Not a cheque");
        }
        cheques.add(xml);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><A><url>" + base + "/cheque?id="
                + cheques.size() + "</url><sign>" + sign(xml) + "</sign><ver>2</ver></A>";
    }

    private String list() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><A>");
        for (Map.Entry<String, String[]> e : out.entrySet()) {
            sb.append("<url");
            if (e.getValue()[1] != null) sb.append(" replyId=\"").append(e.getValue()[1]).append('"');
            sb.append(">").append(base).append("/opt/out/").append(e.getKey()).append("</url>");
        }
        return sb.append("<ver>2</ver></A>").toString();
    }

    private String queue(String type, String xml, String replyId) {
        String key = type + "/" + (++seq);
        out.put(key, new String[]{xml, replyId});
        return key;
    }

    /** Builds the answer to a query from the documents held, or null for a document that is not a query. */
    private String answer(String type, Document query) throws Exception {
        // The real UTM forwards queries to the state system, which answers from its registries.
        // Here answers come only from documents held, so an INN, reg id or alcohol code never
        // posted or loaded gives an empty list. A QueryResendDoc with an unknown WBRegId gives no
        // reply at all.
        String param = text(query.getElementsByTagNameNS("http://fsrar.ru/WEGAIS/QueryParameters", "Value"));
        switch (type) {
            case "QueryClients_v2": {
                StringBuilder sb = new StringBuilder();
                List<String> seen = new ArrayList<>();
                for (Element org : elements(ORG, "UL", "FL", "FO", "TS")) {
                    String regId = text(org.getElementsByTagNameNS(ORG, "ClientRegId"));
                    String inn = text(org.getElementsByTagNameNS(ORG, "INN"));
                    if (param != null && (param.equals(inn) || param.equals(regId)) && !seen.contains(regId)) {
                        seen.add(regId);
                        sb.append("<rc:Client><oref:OrgInfoV2>").append(toString(org)).append("</oref:OrgInfoV2></rc:Client>");
                    }
                }
                return documents("<ns:ReplyClient_v2 xmlns:rc=\"http://fsrar.ru/WEGAIS/ReplyClient_v2\" xmlns:oref=\"" + ORG
                        + "\"><rc:Clients>" + sb + "</rc:Clients></ns:ReplyClient_v2>");
            }
            case "QueryAP_v2": {
                StringBuilder sb = new StringBuilder();
                List<String> seen = new ArrayList<>();
                for (Element p : products()) {
                    String alcCode = text(p.getElementsByTagNameNS(PREF, "AlcCode"));
                    String inn = text(p.getElementsByTagNameNS(ORG, "INN"));
                    if (param != null && (param.equals(alcCode) || param.equals(inn)) && !seen.contains(alcCode)) {
                        seen.add(alcCode);
                        sb.append("<rap:Product>").append(children(p)).append("</rap:Product>");
                    }
                }
                return documents("<ns:ReplyAP_v2 xmlns:rap=\"http://fsrar.ru/WEGAIS/ReplyAP_v2\" xmlns:pref=\"" + PREF
                        + "\" xmlns:oref=\"" + ORG + "\"><rap:Products>" + sb + "</rap:Products></ns:ReplyAP_v2>");
            }
            case "QueryRests_v2":
            case "QueryRestsShop_v2": {
                boolean shop = type.startsWith("QueryRestsShop");
                String ns = shop ? "http://fsrar.ru/WEGAIS/ReplyRestsShop_v2" : "http://fsrar.ru/WEGAIS/ReplyRests_v2";
                String root = shop ? "ReplyRestsShop_v2" : "ReplyRests_v2";
                StringBuilder sb = new StringBuilder();
                for (Element[] pair : acceptedPositions()) {
                    Element pos = pair[0];
                    Element product = first(pos, "Product");
                    String quantity = text(pos.getElementsByTagNameNS(pos.getNamespaceURI(), "Quantity"));
                    String f1 = text(pos.getElementsByTagNameNS("*", pos.getElementsByTagNameNS("*", "FARegId").getLength() > 0 ? "FARegId" : "RegId"));
                    String f2 = text(pair[1].getElementsByTagNameNS("*", "InformF2RegId"));
                    sb.append(shop ? "<rst:ShopPosition>" : "<rst:StockPosition>")
                            .append("<rst:Quantity>").append(quantity).append("</rst:Quantity>");
                    if (!shop) {
                        sb.append("<rst:InformF1RegId>").append(f1).append("</rst:InformF1RegId>")
                                .append("<rst:InformF2RegId>").append(f2).append("</rst:InformF2RegId>");
                    }
                    sb.append("<rst:Product>").append(product == null ? "" : children(product)).append("</rst:Product>")
                            .append(shop ? "</rst:ShopPosition>" : "</rst:StockPosition>");
                }
                String list = "Products";
                return documents("<ns:" + root + " xmlns:rst=\"" + ns + "\" xmlns:pref=\"" + PREF + "\" xmlns:oref=\"" + ORG
                        + "\"><rst:RestsDate>" + now() + "</rst:RestsDate><rst:" + list + ">" + sb + "</rst:" + list
                        + "></ns:" + root + ">");
            }
            case "WayBill":
            case "WayBill_v2":
            case "WayBill_v3": {
                String reg = register(query);
                held.add(parse(reg));
                return reg;
            }
            case "QueryResendDoc": {
                for (Document d : held) {
                    NodeList ids = d.getElementsByTagNameNS("*", "WBRegId");
                    String type2 = rootType(d);
                    if (type2.startsWith("TTNInformF2Reg") && param != null && param.equals(text(ids))) {
                        // The waybill goes again first, then its registration.
                        String identity = text(d.getElementsByTagNameNS("*", "Identity"));
                        for (Document w : held) {
                            if (rootType(w).startsWith("WayBill_") && identity != null
                                    && identity.equals(text(w.getElementsByTagNameNS("*", "Identity")))) {
                                queue(rootType(w), toString(w), null);
                            }
                        }
                        return toString(d);
                    }
                }
                return null;
            }
            default:
                return null;
        }
    }

    /** Positions of the waybills held whose act the app posted as accepted, each with its form-B reg id. */
    private List<Element[]> acceptedPositions() {
        List<String> accepted = new ArrayList<>();
        for (Document d : held) {
            if (rootType(d).startsWith("WayBillAct") && "Accepted".equalsIgnoreCase(text(d.getElementsByTagNameNS("*", "IsAccept")))) {
                accepted.add(text(d.getElementsByTagNameNS("*", "WBRegId")));
            }
        }
        List<Element[]> result = new ArrayList<>();
        for (Document reg : held) {
            if (!rootType(reg).startsWith("TTNInformF2Reg") || !accepted.contains(text(reg.getElementsByTagNameNS("*", "WBRegId")))) {
                continue;
            }
            String identity = text(reg.getElementsByTagNameNS("*", "Identity"));
            NodeList regPositions = reg.getElementsByTagNameNS("*", "Position");
            for (Document w : held) {
                if (rootType(w).startsWith("WayBill_") && identity != null && identity.equals(text(w.getElementsByTagNameNS("*", "Identity")))) {
                    NodeList positions = w.getElementsByTagNameNS("*", "Position");
                    for (int i = 0; i < positions.getLength() && i < regPositions.getLength(); i++) {
                        result.add(new Element[]{(Element) positions.item(i), (Element) regPositions.item(i)});
                    }
                }
            }
        }
        return result;
    }

    private List<Element> products() {
        List<Element> result = new ArrayList<>();
        for (Document d : held) {
            NodeList list = d.getElementsByTagNameNS("*", "Product");
            for (int i = 0; i < list.getLength(); i++) {
                Element p = (Element) list.item(i);
                if (p.getElementsByTagNameNS(PREF, "AlcCode").getLength() > 0) result.add(p);
            }
        }
        return result;
    }

    private List<Element> elements(String ns, String... names) {
        List<Element> result = new ArrayList<>();
        for (Document d : held) {
            for (String name : names) {
                NodeList list = d.getElementsByTagNameNS(ns, name);
                for (int i = 0; i < list.getLength(); i++) result.add((Element) list.item(i));
            }
        }
        return result;
    }

    private String ticket(String type, String replyId) {
        String date = now();
        return documents("<ns:Ticket xmlns:tc=\"http://fsrar.ru/WEGAIS/Ticket\"><tc:TicketDate>" + date
                + "</tc:TicketDate><tc:Identity>" + replyId + "</tc:Identity><tc:DocId>" + replyId + "</tc:DocId><tc:TransportId>"
                + replyId + "</tc:TransportId><tc:RegID>" + sign(replyId).substring(0, 12) + "</tc:RegID><tc:DocType>" + type
                + "</tc:DocType><tc:Result><tc:Conclusion>Accepted</tc:Conclusion><tc:ConclusionDate>" + date
                + "</tc:ConclusionDate><tc:Comments>Документ принят</tc:Comments></tc:Result></ns:Ticket>");
    }

    private String documents(String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:Documents Version=\"1.0\" xmlns:ns=\"" + NS + "\"><ns:Owner><ns:FSRAR_ID>"
                + fsrarId + "</ns:FSRAR_ID></ns:Owner><ns:Document>" + content + "</ns:Document></ns:Documents>";
    }

    private String error(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><A><error>" + message.replace("&", "&amp;").replace("<", "&lt;")
                + "</error><ver>2</ver></A>";
    }

    /** Takes the xml_file part of a multipart body, or the whole body when it is not multipart. */
    private static String xmlPart(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.contains("boundary=")) {
            return body;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"xml_file\"")) {
                String content = part.substring(headersEnd + 4);
                return content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            }
        }
        throw new IOException("No xml_file part");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** Local name of the element inside ns:Document, e.g. "WayBillAct_v3". */
    static String rootType(Document doc) {
        NodeList docs = doc.getElementsByTagNameNS(NS, "Document");
        Node n = docs.getLength() > 0 ? docs.item(0).getFirstChild() : null;
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        if (n == null) throw new IllegalArgumentException("No ns:Document content");
        return n.getLocalName();
    }

    private static Element first(Element parent, String localName) {
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    private static String text(NodeList list) {
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : null;
    }

    private static String children(Element e) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) sb.append(toString(n));
        }
        return sb.toString();
    }

    private static String toString(Node node) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, node instanceof Document ? "no" : "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(node), new StreamResult(w));
        return w.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    /**
     * The real UTM returns a signature made with the key on its crypto token. This sign is only
     * the SHA-256 of the UTF-8 text as 64 uppercase hex digits, so equal texts always get equal
     * signs.
     */
    private static String sign(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in alone: java utm.UtmServer PORT FSRAR_ID */
    public static void main(String[] args) throws Exception {
        UtmServer s = new UtmServer(args.length > 1 ? args[1] : "000000000000").start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("UTM stand-in on loopback, port " + s.getPort());
    }
}
