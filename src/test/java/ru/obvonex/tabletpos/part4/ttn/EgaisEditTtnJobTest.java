package ru.obvonex.tabletpos.part4.ttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.obvonex.tabletpos.part4.run.AlcoholJobsTest.await;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import android.view.View;
import java.io.BufferedReader;
import java.io.StringReader;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityLine;
import ru.obvonex.tabletpos.engine.exchange.codec.FirstConverter;
import ru.obvonex.tabletpos.engine.exchange.importing.FileImporter;
import ru.obvonex.tabletpos.engine.exchange.paths.NullPathResolver;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn.EditTtnAcceptPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.db.upgrade.DemoDbUpgradeHandler;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.egais.UtmFileStorage;
import ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument;
import ru.obvonex.tabletpos.engine.egais2.AlcoholKind;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.egais2.ExtendedDocument;
import ru.obvonex.tabletpos.engine.egais2.ItemPickerDialog;
import ru.obvonex.tabletpos.engine.egais2.PackingType;
import ru.obvonex.tabletpos.engine.egais2.ParcelableRecord;
import ru.obvonex.tabletpos.engine.egais2.PricedProductPosition;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.WayBill;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;
import ru.obvonex.tabletpos.engine.egais2.WayBillDirection;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn.EditTtnItem;
import ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn.EditTtnSendPresenter;
import ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn.TtnEditView;
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment;
import ru.obvonex.tabletpos.ui.dialog.CommentDialog;
import ru.obvonex.tabletpos.ui.dialog.ConfirmDialog;
import utm.UtmServer;

/**
 * Job J1: an incoming waybill, as the UTM sync leaves it in the store, is opened in the waybill
 * editor (EgaisEditTtnFragment's presenter for an incoming document); a real quantity is entered
 * and the act of acceptance with differences goes to the UTM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EgaisEditTtnJobTest {
    static final String FSRAR = "030000000001";
    static final String INFORM_B = "FB-0000010001";
    private static final String ALC_CODE = "0000000000012345";

    static final String SUPPLIER = "030000000777";
    static final String MARK = "22N00001XYZ1234567890123456789012345678901234567890123456789012345678";

    /** The database outlives a test, so each test has a waybill of its own. */
    private String wbRegId = "TTN-" + System.nanoTime();
    /** The form-B reg id the registration gave the waybill's position. */
    private String informB;
    private Context context;
    private DaoProvider dao;
    private UtmServer utm;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        UtmFileStorage.getInstance().init(context);
        dao = EngineProvider.getEngine();
        dao.initialize(context, new DemoDbUpgradeHandler(context, null, false));
        AppSettings.getInstance().attachStorage(dao.getSettingsSource());
        SessionManager.getInstance().init(dao, AppSettings.getInstance());
        utm = new UtmServer(FSRAR).start(0);
        AppSettings.getInstance().setFsrarId(FSRAR);
        AppSettings.getInstance().setTransportModuleHost("127.0.0.1");
        AppSettings.getInstance().setTransportModulePort(utm.getPort());
        AppSettings.getInstance().setLinkEgaisCommodity(false);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (utm != null) {
            utm.stop();
        }
    }

    /** The supplier's waybill, fetched with its registration by the sync; its reg ids go to wbRegId and informB. */
    private long storeIncomingWaybill() throws Exception {
        long id = syncWaybill(context, utm, "w-" + System.nanoTime());
        wbRegId = dao.getPreferences().findById(id, false).getErrorText();
        EgaisDocumentActions storage = new EgaisDocumentActions(new EngineFacade(context, new SessionState(context), null, null));
        informB = storage.getMeasurements(storage.findActByLongId(id).getId()).get(0).getNote();
        return id;
    }

    /** The supplier puts its WayBill_v3 of 6 bottles (one of them marked) into the UTM, which registers it. */
    static void putWaybill(Context context, UtmServer utm, String identity) throws Exception {
        ru.obvonex.tabletpos.engine.egais.dto.AddressDto address = new ru.obvonex.tabletpos.engine.egais.dto.AddressDto(
                "643", "77", null, "Москва", null, "Тверская", "1", null, null, "101000", "Москва, Тверская, 1");
        ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto supplier = new ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto(
                Client.ClientType.UL, null, SUPPLIER, "ООО Поставщик", "Поставщик", "7709876545", "770901001", null, null, address);
        ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto shop = new ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto(
                Client.ClientType.UL, null, FSRAR, "ООО Магазин", "Магазин", "7701234564", "770101001", null, null, address);
        Date now = new Date();
        TransportWaybillDocument waybill = new TransportWaybillDocument(identity, new TransportWaybillDocument.TransportWaybillHeader(
                WayBillDirection.INVOICE_FROM_ME, PackingType.PACKED, "15", now, now, new ru.obvonex.tabletpos.engine.egais.dto.TransportDto(
                "car", "ООО Перевозчик", "А001АА77", null, null, "Иванов", "Москва", "Москва", null, null), supplier, shop, null, null, null),
                java.util.Collections.singletonList(new TransportWaybillDocument.TransportWaybillPosition(
                        new ru.obvonex.tabletpos.engine.egais.dto.ProductDto(PackingType.PACKED, null, AlcoholKind.AP, "Водка Тестовая 0,5 л",
                                "Водка Тестовая", ALC_CODE, "0.500", "40.000", supplier, null, "200"),
                        "1", new BigDecimal(6), new BigDecimal("300.00"), "П-1", "1", new ru.obvonex.tabletpos.engine.egais.dto.NameDto("FA-0000000001"),
                        new ru.obvonex.tabletpos.engine.egais.dto.ItemDto(INFORM_B, null, java.util.Collections.singletonList(
                                new ru.obvonex.tabletpos.engine.egais.dto.StringListDto("1", java.util.Collections.singletonList(MARK)))), null)),
                ApiVersion.V3);
        utm.load(new ru.obvonex.tabletpos.engine.egais.xml.DateParser(context.getResources()).toXml(
                new ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument(SUPPLIER, waybill)));
    }

    /** The waybill put into the UTM, fetched and stored by the sync. @return its local id */
    static long syncWaybill(Context context, UtmServer utm, String identity) throws Exception {
        putWaybill(context, utm, identity);
        new UtmExchange(context, new EgaisDocumentActions(new EngineFacade(context, new SessionState(context), null, null)))
                .syncAll(ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor.NO_OP);
        return findWaybill(identity).getId();
    }

    static WayBill findWaybill(String identity) {
        for (WayBill stored : EngineProvider.getEngine().getPreferences().query(false).toList()) {
            if (identity.equals(stored.getSender())) {
                return stored;
            }
        }
        throw new AssertionError("no waybill " + identity);
    }

    /** A waybill of one position of 6 bottles, as the UTM sync leaves it in the store. */
    static long storeWaybill(DaoProvider dao, String wbRegId, ExchangeDocument.Direction direction, WayBillDirection type,
                             WayBill.WayBillState state) {
        Date date = new Date();
        UtmFileStorage files = UtmFileStorage.getInstance();
        String xml = "<ns:Documents/>";
        ExchangeDocument record = new ExchangeDocument(null, direction, "reply-1",
                files.resolvePath(files.saveContent(xml)), ru.evotor.utils.Sha1Utils.sha1(xml),
                ExchangeDocument.Status.PROCESSED, ExchangeDocument.MessageType.WAY_BILL, null, date);
        assertTrue(dao.getSettings().isCreatable(record));
        ProductInfo info = new ProductInfo(null, AlcoholKind.AP, "Водка Тестовая 0,5 л", "Водка Тестовая",
                ALC_CODE, "0.5", "40", null, null, "200");
        assertTrue(dao.getAccountant().isCreatable(info));
        Client shipper = client(dao, "030000000777", "ООО Поставщик");
        Client consignee = client(dao, FSRAR, "ООО Магазин");
        WayBill waybill = new WayBill(record.getId(), FSRAR, "ttn-1", type, PackingType.PACKED, "15",
                date, date, null, null, null, null, null, null, null, null, null, null, shipper.getId(), consignee.getId(), null, null, null,
                state, null, wbRegId, ApiVersion.V3);
        assertTrue(dao.getPreferences().isCreatable(waybill));
        // Form B comes a minute after the waybill: the related-documents list orders (and tells apart) rows by date.
        Date registered = new Date(date.getTime() + 60000);
        ExtendedDocument registration = new ExtendedDocument(null, FSRAR, "ttn-1", wbRegId, "1", registered, "15", registered,
                shipper.getId(), consignee.getId(), null, waybill.getId());
        assertTrue(dao.getExtendedDocumentDao().isCreatable(registration));
        assertTrue(dao.getPricedProductPositionDao().isCreatable(new PricedProductPosition(null, waybill.getId(), "1", info,
                null, new BigDecimal(6), new BigDecimal("300.00"), "П-1", "1", "FA-0000000001", INFORM_B, null)));
        assertTrue(dao.getParcelableRecordDao().isCreatable(new ParcelableRecord(null, registration.getId(), "1", INFORM_B)));
        return waybill.getId();
    }

    private static Client client(DaoProvider dao, String regId, String name) {
        Client client = new Client(null, Client.ClientType.UL, regId, regId, name, null, "7700000000", "770001001", null, null,
                new ItemPickerDialog("643", "77", null, null, null, null, null, null, null, null, "г. Москва"), null, null);
        assertTrue(dao.getClientDao().isCreatable(client));
        return client;
    }

    @Test
    public void incomingWaybillIsAcceptedWithDifferences() throws Exception {
        long ttnId = storeIncomingWaybill();
        final FakeView view = new FakeView(ttnId, host.getSupportFragmentManager());
        SessionState session = new SessionState(context);
        EngineFacade engine = new EngineFacade(context, session, null, null);
        EgaisDocumentActions storage = new EgaisDocumentActions(engine);
        EditTtnSendPresenter presenter = new EditTtnSendPresenter(view, context.getResources(), engine, storage,
                new UtmExchange(context, storage), session);

        presenter.loadTtnData();
        presenter.refreshView();
        assertEquals(1, view.positions.size());
        assertEquals("ООО Поставщик", view.shipper);
        EditTtnItem item = view.positions.get(0);
        assertEquals(0, new BigDecimal(6).compareTo(item.getQuantity()));
        assertEquals(0, new BigDecimal(6).compareTo(view.total));
        assertEquals(R.string.egais_edit_ttn_f_button_accept_full, view.acceptText);

        // Two bottles came broken: 4 are accepted.
        presenter.setPositionAmount(item, new BigDecimal(4));
        assertEquals(0, new BigDecimal(4).compareTo(view.total));
        assertEquals(R.string.egais_edit_ttn_f_button_accept_with_difference, view.acceptText);

        presenter.setEditable(true);
        assertEquals(R.string.egais_edit_ttn_f_do_you_want_to_send_accept_with_div_act, view.inputRes);
        view.comment.onResult(true, "Бой при доставке");

        await(() -> utm.postedTypes().contains("WayBillAct_v3"));
        String act = utm.postedXml("WayBillAct_v3").get(0);
        assertTrue(act, act.contains(wbRegId));
        assertTrue(act, act.contains(informB));
        assertTrue(act, act.contains(MARK));
        assertTrue(act, act.contains("Бой при доставке"));
        assertTrue(act, act.contains("<wa:RealQuantity>4</wa:RealQuantity>"));

        // The success message is shown once the sync after the send is done.
        awaitMessage(view);
    }

    private void awaitMessage(FakeView view) throws Exception {
        await(() -> {
            for (android.support.v4.app.Fragment f : view.host.getFragments()) {
                if (f instanceof AlertDialogFragment) return true;
            }
            return false;
        });
    }

    /**
     * Job J2: the consignee accepted 4 of our 6 bottles by its act; we confirm the act, the ticket
     * goes to the UTM and the 2 bottles it did not take come back to stock.
     */
    @Test
    public void consigneeActIsConfirmedAndTheRestComesBack() throws Exception {
        new FileImporter(context.getResources(), new NullPathResolver(), new FirstConverter(),
                new ScopedLogger(OperationType.MANUAL_EXCHANGE, true)).read(new BufferedReader(new StringReader(
                "##@@&&\r\n#\r\n$$$REPLACEQUANTITYWITHOUTSALE\r\n101;4600000000012;Водка Тестовая 0,5 л;;300,00;20;;;;;;;;;шт;0;1\r\n")), null);
        Commodity vodka = CommodityManager.findByCode("101", false);
        assertTrue(dao.getSearchOperations().isCreatable(new CommodityLine(null, vodka, ALC_CODE, false)));
        AppSettings.getInstance().setLinkEgaisCommodity(true);
        long ttnId = storeWaybill(dao, wbRegId, ExchangeDocument.Direction.IN, WayBillDirection.INVOICE_FROM_ME, WayBill.WayBillState.NEW);

        // The consignee's act, fetched by the sync: 4 of the 6 bottles accepted; the waybill waits for our confirmation.
        utm.load(new ru.obvonex.tabletpos.engine.egais.xml.DateParser(context.getResources()).toXml(new ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument(
                SUPPLIER, new ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument("act-7", new ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument.WaybillHeader(
                        WayBillConfirmation.AcceptanceState.DIFFERENCES, "7", new Date(), wbRegId, "Недостача"),
                        java.util.Collections.singletonList(new ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument.WaybillPosition(
                                "1", INFORM_B, new BigDecimal(4), java.util.Collections.<String>emptyList())), ApiVersion.V3))));
        new UtmExchange(context, new EgaisDocumentActions(new EngineFacade(context, new SessionState(context), null, null)))
                .syncAll(ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor.NO_OP);

        final FakeView view = new FakeView(ttnId, host.getSupportFragmentManager());
        SessionState session = new SessionState(context);
        EngineFacade engine = new EngineFacade(context, session, null, null);
        EgaisDocumentActions storage = new EgaisDocumentActions(engine);
        EditTtnAcceptPresenter presenter = new EditTtnAcceptPresenter(view, context.getResources(), engine, storage,
                new UtmExchange(context, storage), session);

        presenter.loadTtnData();
        presenter.refreshView();
        assertEquals(1, view.positions.size());
        assertEquals(0, new BigDecimal(4).compareTo(view.positions.get(0).getQuantity()));
        assertEquals(View.VISIBLE, view.buttons);

        // After the commodities are linked the screen asks to confirm the act.
        presenter.setEditable(false);
        assertEquals(R.string.egais_edit_ttn_f_do_you_want_to_accept_waybill_act, view.inputRes);
        view.comment.onResult(true, "Согласны");

        await(() -> !utm.postedTypes().isEmpty());
        String type = utm.postedTypes().get(0);
        String ticket = utm.postedXml(type).get(0);
        assertTrue(ticket, ticket.contains("act-7"));
        assertTrue(ticket, ticket.contains(wbRegId));
        assertTrue(ticket, ticket.contains("Согласны"));
        awaitMessage(view);
        assertEquals(0, new BigDecimal(22).compareTo(CommodityManager.findByCode("101", false).getDiscount()));
        assertEquals(WayBill.WayBillState.ACCEPTED, dao.getPreferences().findById(ttnId, false).getState());
    }

    private EditTtnSendPresenter openIncoming(FakeView view) {
        SessionState session = new SessionState(context);
        EngineFacade engine = new EngineFacade(context, session, null, null);
        EgaisDocumentActions storage = new EgaisDocumentActions(engine);
        EditTtnSendPresenter presenter = new EditTtnSendPresenter(view, context.getResources(), engine, storage,
                new UtmExchange(context, storage), session);
        presenter.loadTtnData();
        presenter.refreshView();
        return presenter;
    }

    /** A rejected waybill is answered with a rejecting act that names no positions. */
    @Test
    public void incomingWaybillIsRejected() throws Exception {
        FakeView view = new FakeView(storeIncomingWaybill(), host.getSupportFragmentManager());
        EditTtnSendPresenter presenter = openIncoming(view);

        presenter.setBusy(true);
        assertEquals(R.string.egais_edit_ttn_f_do_you_want_to_send_reject_act, view.inputRes);
        view.comment.onResult(true, "Не заказывали");

        await(() -> utm.postedTypes().contains("WayBillAct_v3"));
        String act = utm.postedXml("WayBillAct_v3").get(0);
        assertTrue(act, act.contains("Rejected"));
        assertTrue(act, act.contains("Не заказывали"));
        assertTrue(act, !act.contains("RealQuantity"));
        awaitMessage(view);
    }

    /** A ticket rejecting our act marks it rejected with the UTM's reason, and the waybill is open to answer again. */
    @Test
    public void actRejectedByTheUtmLeavesTheWaybillOpen() throws Exception {
        long ttnId = storeIncomingWaybill();
        EgaisDocumentActions storage = new EgaisDocumentActions(new EngineFacade(context, new SessionState(context), null, null));
        UtmExchange exchange = new UtmExchange(context, storage);
        long actId = exchange.sendDocument(FSRAR, new ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument("1",
                new ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument.WaybillHeader(WayBillConfirmation.AcceptanceState.ACCEPTED,
                        "act-1", new Date(), wbRegId, null), null, ApiVersion.V3));
        String replyId = storage.getExchangeDocument(actId).getDocId();

        utm.load("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:Documents Version=\"1.0\" xmlns:ns=\"http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01\""
                + " xmlns:tc=\"http://fsrar.ru/WEGAIS/Ticket\"><ns:Owner><ns:FSRAR_ID>" + FSRAR + "</ns:FSRAR_ID></ns:Owner><ns:Document><ns:Ticket>"
                + "<tc:TicketDate>2026-12-17T08:00:00</tc:TicketDate><tc:Identity>t-1</tc:Identity><tc:DocId>" + replyId + "</tc:DocId>"
                + "<tc:TransportId>" + replyId + "</tc:TransportId><tc:RegID>TICKET-1</tc:RegID><tc:DocType>WayBillAct_v3</tc:DocType>"
                + "<tc:Result><tc:Conclusion>Rejected</tc:Conclusion><tc:ConclusionDate>2026-12-17T08:00:00</tc:ConclusionDate>"
                + "<tc:Comments>Накладная не найдена</tc:Comments></tc:Result></ns:Ticket></ns:Document></ns:Documents>");
        // the UTM's own ticket accepting the act comes first, then the one rejecting it
        exchange.syncAll(ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor.NO_OP);

        ExchangeDocument sent = storage.getExchangeDocument(actId);
        assertEquals(ExchangeDocument.Status.REJECTED, sent.getStatus());
        assertEquals("Накладная не найдена", sent.getComment());
        assertEquals(null, storage.findBillAct(wbRegId, ExchangeDocument.Status.FINISH, ExchangeDocument.Status.PROCESSED));
        assertEquals(WayBill.WayBillState.ERROR, dao.getPreferences().findById(ttnId, false).getState());
    }

    /** With the UTM out of reach the act is not kept and the user sees the error. */
    @Test
    public void actIsNotKeptWhenTheUtmIsOutOfReach() throws Exception {
        FakeView view = new FakeView(storeIncomingWaybill(), host.getSupportFragmentManager());
        EditTtnSendPresenter presenter = openIncoming(view);
        utm.stop();
        utm = null;

        presenter.setEditable(true);
        assertEquals(R.string.egais_edit_ttn_f_do_you_want_to_send_accept_act, view.inputRes);
        view.confirm.onResult(true);

        awaitMessage(view);
        SessionState session = new SessionState(context);
        assertEquals(null, new EgaisDocumentActions(new EngineFacade(context, session, null, null))
                .findBillAct(wbRegId, ExchangeDocument.Status.values()));
    }

    /** The editor's screen, recording what the presenter shows. */
    static final class FakeView implements TtnEditView {
        final long ttnId;
        final FragmentManager host;
        List<EditTtnItem> positions;
        BigDecimal total;
        String shipper;
        int acceptText;
        int buttons;
        int inputRes;
        CommentDialog.CommentCallback comment;
        ConfirmDialog.ConfirmCallback confirm;

        FakeView(long ttnId, FragmentManager host) {
            this.ttnId = ttnId;
            this.host = host;
        }

        @Override public void showPickerDialog(int visibility, int acceptTextRes, int rejectTextRes) { buttons = visibility; acceptText = acceptTextRes; }
        @Override public void showConfirmDialog(int resId, ConfirmDialog.ConfirmCallback callback) { inputRes = resId; confirm = callback; }
        @Override public void showInputDialog(int resId, CommentDialog.CommentCallback callback) { inputRes = resId; comment = callback; }
        @Override public void showCaption(String text) {}
        @Override public void showTotal(BigDecimal quantity) { total = quantity; }
        @Override public void showPositions(List<EditTtnItem> items) { positions = items; }
        @Override public void showPosition(EditTtnItem position) {}
        @Override public Long getTtnId() { return ttnId; }
        @Override public void startActivity2(Class<? extends Activity> clazz) {}
        @Override public FragmentManager getFragmentManager2() { return host; }
        @Override public void showAcceptedTotal(BigDecimal totalPrice) {}
        @Override public void showShipper(String senderName) { shipper = senderName; }
        @Override public void showStatus(String status) {}
        @Override public void showNotice(String receiverName) {}
        @Override public void redraw() {}
        @Override public void showEmpty() {}
    }
}
