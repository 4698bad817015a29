/*
 * Talks to the UTM over HTTP with one OkHttp client: each outgoing document is turned into XML,
 * posted and recorded locally, and the UTM's outgoing queue is pulled into local records.
 * sendDocument is the single path for every query and resend: it serialises, finds the root
 * element name, posts, reads the reply id and stores the file and record. syncAll lists /opt/out,
 * then fetches, saves, parses, records and deletes each listed document in turn. Host and port are
 * read from AppSettings on every request, and lastMessage keeps the outcome of the latest
 * syncAndGetError. Endpoints holds the schedule setup and the cheque header, which need no
 * instance.
 */
package ru.obvonex.tabletpos.engine.egais;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.egais.dto.AccountParameterDto;
import ru.obvonex.tabletpos.engine.egais.dto.Document2;
import ru.obvonex.tabletpos.engine.egais.dto.EmptyAnswerDto;
import ru.obvonex.tabletpos.engine.egais.dto.EmptyRequestDto;
import ru.obvonex.tabletpos.engine.egais.dto.ItemParameterDto;
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument;
import ru.obvonex.tabletpos.engine.egais.dto.ParameterTypeDto;
import ru.obvonex.tabletpos.engine.egais.dto.ParameterValueDto;
import ru.obvonex.tabletpos.engine.egais.xml.DateParser;
import ru.obvonex.tabletpos.engine.egais2.DocumentBundle;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument.MessageType;
import ru.obvonex.tabletpos.engine.egais2.InformBXml;
import ru.obvonex.tabletpos.engine.egais2.StringPair;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2;
import ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor;
import ru.obvonex.tabletpos.engine.schedule.ScheduleFactory;
import ru.obvonex.tabletpos.engine.schedule.ScheduleService;
import ru.obvonex.tabletpos.engine.schedule.ScheduleType;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Client of the UTM (the alcohol system's local transport module) at transportModuleHost:transportModulePort.
 * Documents go to /opt/in/ROOT as the multipart field xml_file; replies are listed at /opt/out, fetched
 * and deleted by their url; sale cheques go to /xml. Local records go through EgaisDocumentActions.
 */
public class UtmExchange {
    /**
     * Shared instance for callers that only need the schedule and cheque-header calls.
     */
    public static final Endpoints endpoints = new Endpoints();

    /**
     * Maps a root element name, without its version suffix, to its MessageType; it is filled once
     * in the static block and only read afterwards, so a name missing from it yields null in
     * messageType.
     */
    private static final Map<String, MessageType> TYPES = new HashMap<>();

    static {
        // Each pair is a root element name and a MessageType constant name. MessageType.valueOf
        // throws IllegalArgumentException for an unknown constant, which fails class
        // initialisation, so the second names must match the enum exactly. TTNInformF2Reg and
        // TTNInformBReg map to the same type.
        String[][] names = {{"Ticket", "TICKET"}, {"ConfirmTicket", "CONFIRM_TICKET"}, {"WayBillAct", "WAY_BILL_ACT"},
                {"TTNInformF2Reg", "TTN_INFORM_B_REG"}, {"TTNInformBReg", "TTN_INFORM_B_REG"}, {"WayBill", "WAY_BILL"},
                {"QueryAP", "QUERY_AP"}, {"QueryRests", "QUERY_RESTS"}, {"ReplyRests", "REPLY_RESTS"},
                {"QueryRestsShop", "QUERY_RESTS_SHOP"}, {"ReplyRestsShop", "REPLY_RESTS_SHOP"}, {"QueryClients", "QUERY_CLIENTS"},
                {"ReplyClient", "REPLY_CLIENT"}, {"ReplyClientVersion", "REPLY_CLIENT_VERSION"}, {"ActWriteOff", "ACT_WRITE_OFF"},
                {"ActChargeOnShop", "ACT_CHARGE_ON_SHOP"}, {"QueryResendDoc", "QUERY_RESEND_DOC"}, {"ReplyAP", "REPLY_AP"},
                {"InfoVersionTTN", "INFO_VERSION_TTN"}, {"TransferToShop", "TRANSFER_TO_SHOP"},
                {"TransferFromShop", "TRANSFER_FROM_SHOP"}, {"ActWriteOffShop", "ACT_WRITE_OFF_SHOP"},
                {"QueryRestBCode", "QUERY_REST_BCODE"}, {"ReplyRestBCode", "REPLY_REST_BCODE"},
                {"ActFixBarCode", "ACT_FIX_BARCODE"}, {"ActUnFixBarCode", "ACT_UNFIX_BARCODE"}};
        for (String[] n : names) {
            TYPES.put(n[0], MessageType.valueOf(n[1]));
        }
    }

    private final Context context;
    private final EgaisDocumentActions storage;
    private final DateParser parser;
    /**
     * One client serves all requests: 10 seconds to connect and 60 to read a reply.
     */
    private final OkHttpClient http = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS).build();
    /**
     * Null after a good sync in syncAndGetError, otherwise that call's error text.
     */
    private String lastMessage;

    public UtmExchange(Context context, EgaisDocumentActions storage) {
        this.context = context;
        this.storage = storage;
        this.parser = new DateParser(context.getResources());
        // The file storage is initialised here, before saveFile or hashName can run in any send or
        // sync.
        UtmFileStorage.getInstance().init(context);
    }

    private String baseUrl() {
        AppSettings settings = AppSettings.getInstance();
        return "http://" + settings.getTransportModuleHost() + ":" + settings.getTransportModulePort();
    }

    /** The message type of a root element name, its version suffix dropped. */
    static MessageType messageType(String root) {
        // The regex drops only a trailing _v and digits: WayBillAct_v3 becomes WayBillAct and so
        // WAY_BILL_ACT. A name absent from the table gives null.
        return TYPES.get(root.replaceAll("_v\\d+$", ""));
    }

    /**
     * Writes the document, posts it to /opt/in/ROOT and records it with the replyId the UTM gave.
     * @return id of the local record
     */
    public long sendDocument(String owner, Document2 document) throws EgaisException {
        String xml = parser.toXml(new OwnedDocument(owner, document));
        // rootName throws EgaisException before any network call when the XML has no element under
        // its Document.
        String root = rootName(xml);
        // The root name becomes the last path segment, e.g. /opt/in/QueryAP for a QueryAP
        // document. A non-2xx status or an IO failure throws from post.
        DocumentBundle reply = parser.parseReplyXml(post(baseUrl() + "/opt/in/" + root, xml));
        // The first reply item carries the id; an empty reply leaves the record with a null
        // replyId.
        String replyId = reply.getItems().isEmpty() ? null : reply.getItems().get(0).getFirst();
        // The file is saved only after the post succeeded, so a failed send leaves neither file
        // nor record. Direction IN marks a document going into the UTM.
        ExchangeDocument record = new ExchangeDocument(null, ExchangeDocument.Direction.IN, replyId,
                saveFile(xml), UtmFileStorage.getInstance().hashName(xml), ExchangeDocument.Status.NEW, messageType(root), null, new Date());
        return storage.saveExchangeDocument(record, document);
    }

    public long sendQueryRests() throws EgaisException {
        return sendDocument(AppSettings.getInstance().getFsrarId(), new EmptyRequestDto());
    }

    public long sendQueryRestsShop() throws EgaisException {
        return sendDocument(AppSettings.getInstance().getFsrarId(), new EmptyAnswerDto());
    }

    /** Asks the UTM for our own organisation by its FSRAR id. */
    public long sendClientRegIdQuery(String fsrarId) throws EgaisException {
        // The owner here is the queried id itself, not the store's setting.
        return sendDocument(fsrarId, new AccountParameterDto(new ParameterValueDto("СИО", fsrarId)));
    }

    public long sendClientsQuery(String inn) throws EgaisException {
        return sendDocument(AppSettings.getInstance().getFsrarId(), new AccountParameterDto(new ParameterValueDto("ИНН", inn)));
    }

    public long sendQueryAPByInn(String inn) throws EgaisException {
        return sendDocument(AppSettings.getInstance().getFsrarId(), new ParameterTypeDto(new ParameterValueDto("ИНН", inn)));
    }

    public long sendQueryAPByAlcoCode(String alcoCode) throws EgaisException {
        return sendDocument(AppSettings.getInstance().getFsrarId(), new ParameterTypeDto(new ParameterValueDto("КОД", alcoCode)));
    }

    public long sendQueryResendDoc(String wbRegId) throws EgaisException {
        return sendDocument(AppSettings.getInstance().getFsrarId(), new ItemParameterDto(new ParameterValueDto("WBREGID", wbRegId)));
    }

    /** Sends a sale cheque to /xml; the url and sign of the answer go into its note and text. */
    public void sendCheque(InformBXml cheque) throws EgaisException {
        String answer = post(baseUrl() + "/xml", cheque.toXml());
        // A false result means the answer could not be read into the cheque, reported with the
        // matching string resource.
        if (!parser.readUrlAndSign(answer, cheque)) {
            throw new EgaisException(context.getString(R.string.egais_sending_error_failed_to_parse_response_data));
        }
    }

    /** Fetches every document the UTM lists, records and applies it, then deletes it on the UTM. */
    public void syncAll(ExchangeMonitor monitor) throws EgaisException, ExchangeException2 {
        // Each listed item holds the document url first and its reply id second.
        DocumentBundle list = parser.parseReplyXml(get(baseUrl() + "/opt/out"));
        for (StringPair url : list.getItems()) {
            // Cancellation is checked per document, so documents handled before it stay recorded
            // and deleted.
            monitor.checkCancelled();
            String xml = get(url.getFirst());
            // The XML is saved first and parsed back from the saved path, the same path the record
            // keeps.
            String path = saveFile(xml);
            OwnedDocument document = parser.parseFile(path);
            ExchangeDocument record = new ExchangeDocument(null, ExchangeDocument.Direction.OUT, url.getSecond(),
                    path, UtmFileStorage.getInstance().hashName(xml), ExchangeDocument.Status.NEW, messageType(rootName(xml)), null, new Date());
            storage.receiveDocument(record, document);
            // Deleted on the UTM only after receiveDocument returns; if any step throws, the loop
            // stops and that document stays listed, to be fetched again on the next sync.
            delete(url.getFirst());
        }
    }

    /** Runs syncAll and gives its error message, or null when it went well. */
    public String syncAndGetError() {
        try {
            syncAll(ExchangeMonitor.NO_OP);
            lastMessage = null;
        } catch (EgaisException | ExchangeException2 e) {
            // Falls back to toString when the exception carries no message, so a failure never
            // returns null.
            lastMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return lastMessage;
    }

    public void fetchRestsAndReplies(ExchangeMonitor monitor) throws EgaisException, ExchangeException2 {
        syncAll(monitor);
    }

    /** Sends the write-offs of coded beer sold that are not sent yet. */
    public void processIncomingDocuments(ExchangeMonitor monitor) throws EgaisException, ExchangeException2 {
        monitor.checkCancelled();
        // Passes this client so the storage side can send the write-offs through it.
        storage.autoSendBeerWriteOffs(this, null);
    }

    /** Asks the UTM to send waybills in version 3 when our own client has not been told so. */
    public void requestWayBillV3IfAbsent(ExchangeMonitor monitor) throws EgaisException, ExchangeException2 {
        monitor.checkCancelled();
        String fsrarId = AppSettings.getInstance().getFsrarId();
        Document2 request = storage.createWayBillV3Request(fsrarId);
        // A null request means there is nothing to ask.
        if (request != null) {
            sendDocument(fsrarId, request);
        }
    }

    /** Sends again the documents of ours the UTM has not answered. */
    public void resendUnconfirmedDocuments(ExchangeMonitor monitor) throws EgaisException, ExchangeException2 {
        for (ExchangeDocument record : storage.findUnconfirmedDocuments()) {
            monitor.checkCancelled();
            // The saved file is parsed back to its owner and document; sendDocument then posts it
            // again and writes a new record.
            OwnedDocument document = parser.parseFile(record.getXmlPath());
            sendDocument(document.getOwner(), document.getDocument());
            // Marked only after the send returned; a failed send throws before this, leaving the
            // record unconfirmed for the next run.
            storage.markResent(record);
        }
    }

    /** Moves every register-1 rest to the shop (register 2) with one TransferToShop. */
    public void createMoveToShopDocuments(ExchangeMonitor monitor) throws EgaisException, ExchangeException2 {
        monitor.checkCancelled();
        OwnedDocument document = storage.createMoveToShopDocument(AppSettings.getInstance().getFsrarId());
        if (document != null) {
            sendDocument(document.getOwner(), document.getDocument());
        }
    }

    private String saveFile(String xml) {
        UtmFileStorage files = UtmFileStorage.getInstance();
        // The returned path is what records keep and what parseFile reads later.
        return files.resolvePath(files.saveContent(xml));
    }

    private static String rootName(String xml) throws EgaisException {
        try {
            // Finds Document elements in that namespace; any failure here, including a missing
            // Document, is wrapped as EgaisException below.
            NodeList docs = XmlUtils.parseDocument(xml)
                    .getElementsByTagNameNS("http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", "Document");
            // Text and whitespace nodes are skipped; the first element child names the document,
            // e.g. QueryAP_v2.
            for (Node n = docs.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    return n.getLocalName();
                }
            }
        } catch (Exception e) {
            throw new EgaisException(e.getMessage(), e);
        }
        // Reached when Document has no element child.
        throw new EgaisException("Document");
    }

    private String post(String url, String xml) throws EgaisException {
        // The UTM takes the XML as multipart form field xml_file, file name xml_file.xml, content
        // type text/xml.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("xml_file", "xml_file.xml", RequestBody.create(MediaType.parse("text/xml"), xml)).build();
        return call(new Request.Builder().url(url).post(body).build());
    }

    private String get(String url) throws EgaisException {
        return call(new Request.Builder().url(url).get().build());
    }

    private void delete(String url) throws EgaisException {
        call(new Request.Builder().url(url).delete().build());
    }

    private String call(Request request) throws EgaisException {
        // try-with-resources closes the response on every path.
        try (Response response = http.newCall(request).execute()) {
            // The body is read before the status check so the error description can use it; it may
            // be null.
            String body = response.body() != null ? response.body().string() : null;
            if (!response.isSuccessful()) {
                throw new EgaisException(parser.describeError(response, body));
            }
            return body;
        } catch (IOException e) {
            // Transport failures are reported with the string resource for an unavailable UTM,
            // carrying the IO message.
            throw new EgaisException(context.getString(R.string.egais_utm_unavailable, e.getMessage()), e);
        }
    }

    /** The static side: the UTM schedules and the cheque header. */
    public static final class Endpoints {
        /** Adds the UTM schedules: sync, beer send, daily catalogs and four-hour clients update. */
        public void start(Context context) {
            // All four schedules share ScheduleType.UTM, the same type stop() passes.
            ScheduleService.addSchedule(context, ScheduleType.UTM, ScheduleFactory.createUtmSchedule());
            ScheduleService.addSchedule(context, ScheduleType.UTM, ScheduleFactory.createBeerSendSchedule());
            ScheduleService.addSchedule(context, ScheduleType.UTM, ScheduleFactory.createCatalogsUpdateSchedule());
            ScheduleService.addSchedule(context, ScheduleType.UTM, ScheduleFactory.createClientsUpdateSchedule());
        }

        public void stop(Context context) {
            ScheduleService.stopSchedule(context, ScheduleType.UTM);
        }

        /** Fills the cheque header from the store settings, the fiscal register serial and the session. */
        public InformBXml fillCheque(InformBXml cheque, boolean sessionOpen, long session, long number) {
            AppSettings settings = AppSettings.getInstance();
            cheque.setInn(settings.getStoreInn());
            cheque.setKpp(settings.getStoreKpp());
            cheque.setName(settings.getStoreName());
            cheque.setAddress(settings.getStoreAddress());
            cheque.setKassa(settings.getFprintSN());
            // An open session is the cheque's shift; with none open the next number is used, so a
            // closed session 41 gives shift 42.
            cheque.setShift(sessionOpen ? session : session + 1);
            cheque.setNumber(number);
            // The cheque is stamped with the tablet's current time, not the device clock.
            cheque.setDate(new Date());
            return cheque;
        }
    }
}
