package ru.obvonex.tabletpos.part4.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.part3.Screens;
import ru.obvonex.tabletpos.part3.SellJobTest;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import utm.UtmServer;

/**
 * Jobs 22-25 from the main menu's alcohol button, against the UTM stand-in on loopback: the
 * EGAIS settings are set as the settings screen stores them, the background sync has fetched
 * the rests the UTM holds for us, then each job goes through its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AlcoholJobsTest {
    static final String FSRAR = "030000000001";
    static final String SUPPLIER = "010000000002";
    static final String ALC_CODE = "0000000000000000001";
    static final String INFORM_B = "FB-0000010001";

    private UtmServer utm;
    private StartActivity menu;
    private org.robolectric.android.controller.ActivityController<StartActivity> main;

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Before
    public void start() throws Exception {
        menu = (main = StartChain.toMainMenu()).get();
        utm = new UtmServer(FSRAR).start(0);
        AppSettings settings = AppSettings.getInstance();
        settings.setFsrarId(FSRAR);
        settings.setTransportModuleHost("127.0.0.1");
        settings.setTransportModulePort(utm.getPort());
        settings.setLinkEgaisCommodity(false);
    }

    @After
    public void stop() {
        utm.stop();
    }

    /** The UTM holds rests of register 1 for us (6 bottles of one product); the background sync fetches them. */
    private void restsFetched() throws Exception {
        String rst = "http://fsrar.ru/WEGAIS/ReplyRests_v2", pref = "http://fsrar.ru/WEGAIS/ProductRef_v2",
                oref = "http://fsrar.ru/WEGAIS/ClientRef_v2";
        utm.load("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:Documents Version=\"1.0\" xmlns:ns=\"http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01\""
                + " xmlns:rst=\"" + rst + "\" xmlns:pref=\"" + pref + "\" xmlns:oref=\"" + oref + "\"><ns:Owner><ns:FSRAR_ID>" + FSRAR
                + "</ns:FSRAR_ID></ns:Owner><ns:Document><ns:ReplyRests_v2><rst:RestsDate>2026-12-17T08:00:00</rst:RestsDate><rst:Products>"
                + "<rst:StockPosition><rst:Quantity>6</rst:Quantity><rst:InformF1RegId>FA-0000010001</rst:InformF1RegId>"
                + "<rst:InformF2RegId>" + INFORM_B + "</rst:InformF2RegId><rst:Product><pref:Type>АП</pref:Type>"
                + "<pref:FullName>Водка Тестовая 0,5 л</pref:FullName><pref:AlcCode>" + ALC_CODE + "</pref:AlcCode>"
                + "<pref:Capacity>0.500</pref:Capacity><pref:AlcVolume>40.000</pref:AlcVolume><pref:ProductVCode>200</pref:ProductVCode>"
                + "<pref:Producer>" + org(SUPPLIER, "Поставщик", "7709876545") + "</pref:Producer>"
                + "</rst:Product></rst:StockPosition></rst:Products></ns:ReplyRests_v2></ns:Document></ns:Documents>");
        String shop = "http://fsrar.ru/WEGAIS/ReplyRestsShop_v2";
        utm.load("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:Documents Version=\"1.0\" xmlns:ns=\"http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01\""
                + " xmlns:rst=\"" + shop + "\" xmlns:pref=\"" + pref + "\"><ns:Owner><ns:FSRAR_ID>" + FSRAR
                + "</ns:FSRAR_ID></ns:Owner><ns:Document><ns:ReplyRestsShop_v2><rst:RestsDate>2026-12-17T08:00:00</rst:RestsDate><rst:Products>"
                + "<rst:ShopPosition><rst:Quantity>4</rst:Quantity><rst:Product><pref:Type>АП</pref:Type>"
                + "<pref:FullName>Водка Тестовая 0,5 л</pref:FullName><pref:AlcCode>" + ALC_CODE + "</pref:AlcCode>"
                + "<pref:ProductVCode>200</pref:ProductVCode></rst:Product></rst:ShopPosition></rst:Products></ns:ReplyRestsShop_v2>"
                + "</ns:Document></ns:Documents>");
        // our own organisation, as the UTM answers the catalog update's query by our FSRAR id
        utm.load("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:Documents Version=\"1.0\" xmlns:ns=\"http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01\""
                + " xmlns:rc=\"http://fsrar.ru/WEGAIS/ReplyClient_v2\" xmlns:oref=\"" + oref + "\"><ns:Owner><ns:FSRAR_ID>" + FSRAR
                + "</ns:FSRAR_ID></ns:Owner><ns:Document><ns:ReplyClient_v2><rc:Clients><rc:Client><oref:OrgInfoV2>"
                + org(FSRAR, "Магазин", "7701234564") + "</oref:OrgInfoV2></rc:Client></rc:Clients></ns:ReplyClient_v2></ns:Document></ns:Documents>");
        EngineFacade engine = new EngineFacade(menu, new SessionState(menu), null, null);
        new UtmExchange(menu, new EgaisDocumentActions(engine)).syncAll(ExchangeMonitor.NO_OP);
    }

    static String org(String regId, String name, String inn) {
        return "<oref:UL><oref:ClientRegId>" + regId + "</oref:ClientRegId><oref:FullName>ООО " + name + "</oref:FullName>"
                + "<oref:ShortName>" + name + "</oref:ShortName><oref:INN>" + inn + "</oref:INN><oref:KPP>770901001</oref:KPP>"
                + "<oref:address><oref:Country>643</oref:Country><oref:RegionCode>77</oref:RegionCode>"
                + "<oref:description>Москва, Тверская, 1</oref:description></oref:address></oref:UL>";
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Clicks the button and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started by " + from.getClass().getSimpleName(), next != null);
        return StartChain.launch((Class<T>) Class.forName(next.getComponent().getClassName()), next).get();
    }

    /** Picks the first row of the shown list dialog whose label holds the text (any row for null). */
    static void pick(String text) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text == null || String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no " + text + " to pick");
    }

    static void enterTwo(String first, String second) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_first_value)).setText(first);
        ((EditText) dialog.findViewById(R.id.edit_second_value)).setText(second);
        dialog.findViewById(R.id.button_ok).performClick();
    }

    private Activity documents() throws Exception {
        Activity alcohol = open(menu, R.id.button_alcohol_operations);
        return open(alcohol, R.id.button_egais_documents);
    }

    static void enterOne(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_value)).setText(value);
        dialog.findViewById(R.id.button_ok).performClick();
    }

    /** Presses send on the screen and waits for the document of the type at the UTM; gives its XML. */
    private String sent(Activity screen, String type) throws Exception {
        screen.findViewById(R.id.button_send).performClick();
        await(() -> utm.postedTypes().stream().anyMatch(t -> t.startsWith(type)));
        String root = utm.postedTypes().stream().filter(t -> t.startsWith(type)).findFirst().get();
        return utm.postedXml(root).get(0);
    }

    /** Job 23: 2 bottles of register 1 are transferred to the shop. */
    @Test
    public void job23_transferToShopIsSent() throws Exception {
        restsFetched();
        Activity movements = open(documents(), R.id.button_movement);
        Activity send = open(open(movements, R.id.button_to_shop), R.id.button_add);
        send.findViewById(R.id.button_add).performClick();
        pick("Водка");
        enterOne("2");
        String xml = sent(send, "TransferToShop");
        assertTrue(xml, xml.contains(INFORM_B));
    }

    /** Job 23: 1 bottle of register 1 is written off as spoiled. */
    @Test
    public void job23_writeOffActIsSent() throws Exception {
        restsFetched();
        Activity writeOffs = open(documents(), R.id.button_write_off);
        Activity list = open(writeOffs, R.id.button_write_off);
        list.findViewById(R.id.button_add).performClick();
        pick(null);
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity send = StartChain.launch(ru.obvonex.tabletpos.ui.activities.egais.act_write_off.EgaisSendActWriteOffActivity.class, next).get();
        send.findViewById(R.id.button_add).performClick();
        pick("Водка");
        enterOne("1");
        String xml = sent(send, "ActWriteOff");
        assertTrue(xml, xml.contains(INFORM_B));
    }

    /** Job 23: 3 bottles found in the shop are charged on. */
    @Test
    public void job23_chargeOnActIsSent() throws Exception {
        restsFetched();
        Activity send = open(open(documents(), R.id.button_act_charge_on_shop), R.id.button_add);
        send.findViewById(R.id.button_add).performClick();
        pick("Водка");
        enterOne("3");
        String xml = sent(send, "ActChargeOnShop");
        assertTrue(xml, xml.contains(ALC_CODE));
    }

    /** Job 23: 1 of the 4 bottles in the shop goes back to register 1 under its form-B reg id. */
    @Test
    public void job23_transferFromShopIsSent() throws Exception {
        restsFetched();
        Activity movements = open(documents(), R.id.button_movement);
        Activity send = open(open(movements, R.id.button_from_shop), R.id.button_add);
        send.findViewById(R.id.button_add).performClick();
        pick("Водка");
        enterTwo(INFORM_B, "1");
        String xml = sent(send, "TransferFromShop");
        assertTrue(xml, xml.contains(INFORM_B));
    }

    /** Job 23: 2 of the 4 bottles in the shop are written off for resorting. */
    @Test
    public void job23_shopWriteOffActIsSent() throws Exception {
        restsFetched();
        Activity list = open(open(documents(), R.id.button_write_off), R.id.button_write_off_shop);
        list.findViewById(R.id.button_add).performClick();
        pick(null);
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity send = StartChain.launch(ru.obvonex.tabletpos.ui.activities.egais.act_write_off_shop.EgaisSendActWriteOffShopActivity.class, next).get();
        send.findViewById(R.id.button_add).performClick();
        pick("Водка");
        enterOne("2");
        String xml = sent(send, "ActWriteOffShop");
        assertTrue(xml, xml.contains(ALC_CODE));
    }

    /** Job 25: the alcohol report is exported to a file of the chosen name. */
    @Test
    public void job25_alcoholReportIsExportedToFile() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File storage = android.os.Environment.getExternalStorageDirectory();
        storage.mkdirs();
        Activity report = open(open(menu, R.id.button_alcohol_operations), R.id.button_alcohol_report);
        report.findViewById(R.id.button_save).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView files = (ListView) chooser.findViewById(R.id.lv_filesystem);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (storage.equals(files.getAdapter().getItem(i))) {
                files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) chooser.findViewById(R.id.et_filename)).setText("alco");
        chooser.findViewById(R.id.btn_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> storage.list((dir, name) -> name.startsWith("alco")).length > 0);
        // the export's progress dialog closes once it has finished
        await(() -> !progress.isShowing());
    }

    /** Job 25: a marked bottle is sold; its cheque goes to the UTM and the slip printed keeps the url the UTM gave. */
    @Test
    public void job25_markedBottleSaleSendsItsChequeForTheSlip() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.setFprintSN("00106700000001"); // as the hardware settings store it from the printer
        settings.setStoreInn("7701234564");
        settings.setStoreKpp("770101001");
        settings.setStoreName("Магазин");
        settings.setStoreAddress("Москва, Тверская, 1");
        ru.obvonex.tabletpos.engine.CommodityManager.insert(new ru.obvonex.tabletpos.engine.catalog.Commodity(null, "702", "Водка", null,
                false, false, ru.obvonex.tabletpos.engine.ItemLookup.findById(1L), new java.math.BigDecimal("350.00"),
                java.math.BigDecimal.ZERO, new java.math.BigDecimal("5"), null, null, null, -1, null,
                ru.obvonex.tabletpos.engine.catalog.CommodityType.ALCOHOL_MARKED, null, null, null, false, "", ""),
                new String[]{"4600000000036"}, new String[]{ALC_CODE}, false);
        org.robolectric.android.controller.ActivityController<ru.obvonex.tabletpos.ui.screen.CashOperationsActivity> ops =
                Screens.click(main, R.id.button_cash_operations, ru.obvonex.tabletpos.ui.screen.CashOperationsActivity.class);
        ops.get().findViewById(R.id.button_open_session).performClick();
        Screens.idle();
        org.robolectric.android.controller.ActivityController<ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity> sell =
                Screens.click(ops, R.id.button_sell, ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity.class);
        SellJobTest.pick(sell, "702");
        // the bottle's excise mark is scanned with the camera
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.android.controller.ActivityController<ru.obvonex.tabletpos.ui.activities.ScanMarkActivity> scan =
                Screens.open(sell, ru.obvonex.tabletpos.ui.activities.ScanMarkActivity.class);
        String mark = "22N" + "1234567890ABC".repeat(5);
        scan.get().onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        Intent camera = shadowOf(scan.get()).getNextStartedActivity();
        shadowOf(scan.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", mark));
        Screens.idle();
        Screens.back(scan, sell);
        org.robolectric.android.controller.ActivityController<ru.obvonex.tabletpos.ui.activities.CashSellPaymentActivity> cash = Screens.click(
                Screens.click(sell, R.id.button_pay, ru.obvonex.tabletpos.ui.activities.SellPaymentActivity.class),
                R.id.button_pay_cash, ru.obvonex.tabletpos.ui.activities.CashSellPaymentActivity.class);
        cash.get().findViewById(R.id.button_banknote_10).performClick();
        cash.get().findViewById(R.id.button_pay).performClick();
        SessionState session = Screens.session(cash.get());
        await(() -> session.getActionType() == ru.obvonex.tabletpos.engine.actions.ActionType.FINISH);
        assertTrue(String.valueOf(utm.cheques()), utm.cheques().size() == 1 && utm.cheques().get(0).contains(mark));
        assertTrue(session.getMarkedSlip().getNote(), session.getMarkedSlip().getNote().endsWith("/cheque?id=1"));
    }

    /**
     * The supplier's waybill of 6 bottles is at the UTM (with its registration) and we accepted it
     * with the act the waybill screen sends; gives its WBRegId.
     */
    private String acceptedWaybill() throws Exception {
        ru.obvonex.tabletpos.engine.egais.dto.AddressDto address = new ru.obvonex.tabletpos.engine.egais.dto.AddressDto(
                "643", "77", null, "Москва", null, "Тверская", "1", null, null, "101000", "Москва, Тверская, 1");
        ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto shop = new ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto(
                ru.obvonex.tabletpos.engine.egais2.Client.ClientType.UL, null, FSRAR, "ООО Магазин", "Магазин", "7701234564",
                "770101001", null, null, address);
        ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto supplier = new ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto(
                ru.obvonex.tabletpos.engine.egais2.Client.ClientType.UL, null, SUPPLIER, "ООО Поставщик", "Поставщик",
                "7709876545", "770901001", null, null, address);
        ru.obvonex.tabletpos.engine.egais.dto.ProductDto product = new ru.obvonex.tabletpos.engine.egais.dto.ProductDto(
                ru.obvonex.tabletpos.engine.egais2.PackingType.PACKED, null, ru.obvonex.tabletpos.engine.egais2.AlcoholKind.AP,
                "Водка Тестовая 0,5 л", "Водка", ALC_CODE, "0.500", "40.000", supplier, null, "200");
        java.util.Date now = new java.util.Date();
        ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument waybill = new ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument("w-1",
                new ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument.TransportWaybillHeader(
                        ru.obvonex.tabletpos.engine.egais2.WayBillDirection.INVOICE_FROM_ME, ru.obvonex.tabletpos.engine.egais2.PackingType.PACKED,
                        "W-1", now, now, new ru.obvonex.tabletpos.engine.egais.dto.TransportDto("car", "ООО Перевозчик", "А001АА77", null, null,
                        "Иванов", "Москва", "Москва", null, null), supplier, shop, null, null, null),
                java.util.Collections.singletonList(new ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument.TransportWaybillPosition(
                        product, "1", new java.math.BigDecimal("6"), new java.math.BigDecimal("350.00"), null, "1",
                        new ru.obvonex.tabletpos.engine.egais.dto.NameDto("FA-000000001"),
                        new ru.obvonex.tabletpos.engine.egais.dto.ItemDto("FB-000000001", null, null), null)),
                ru.obvonex.tabletpos.engine.egais2.ApiVersion.V3);
        utm.load(new ru.obvonex.tabletpos.engine.egais.xml.DateParser(menu.getResources()).toXml(
                new ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument(SUPPLIER, waybill)));
        String reg = utm.postedXml("TTNInformF2Reg").get(0);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("WBRegId>([^<]+)<.*InformF2RegId>([^<]+)<", java.util.regex.Pattern.DOTALL).matcher(reg);
        assertTrue(reg, m.find());
        EngineFacade engine = new EngineFacade(menu, new SessionState(menu), null, null);
        new UtmExchange(menu, new EgaisDocumentActions(engine)).sendDocument(FSRAR, new ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument("1",
                new ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument.WaybillHeader(
                        ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation.AcceptanceState.ACCEPTED, "act-1", now, m.group(1), ""),
                java.util.Collections.singletonList(new ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument.WaybillPosition(
                        "1", m.group(2), new java.math.BigDecimal("6"), java.util.Collections.<String>emptyList())),
                ru.obvonex.tabletpos.engine.egais2.ApiVersion.V3));
        return m.group(1);
    }

    /** Job 24: the rests are asked for on the rests catalog and, once fetched, listed. */
    @Test
    public void job24_restsAreAskedForAndListed() throws Exception {
        acceptedWaybill();
        Activity catalogs = open(open(menu, R.id.button_alcohol_operations), R.id.button_egais_catalogs);
        Activity rests = open(catalogs, R.id.button_commodity_list);
        rests.findViewById(R.id.button_query_rest).performClick();
        await(() -> utm.postedTypes().contains("QueryRests_v2") && utm.postedTypes().contains("QueryRestsShop_v2"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(rests).clickMenuItem(R.id.action_refresh);
        ListView list = rests.findViewById(R.id.egais_commodity_list);
        await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof kotlin.Pair && ALC_CODE.equals(((ru.obvonex.tabletpos.engine.egais2.ProductInfo) ((kotlin.Pair<?, ?>) row).getFirst()).getAlcCode())
                        && new java.math.BigDecimal(6).compareTo((java.math.BigDecimal) ((kotlin.Pair<?, ?>) row).getSecond()) == 0) return true;
            }
            return false;
        });
    }

    /** Job 24: product info is asked for by the producer's INN (a malformed INN is refused) and listed. */
    @Test
    public void job24_productInfoIsAskedForByInnAndListed() throws Exception {
        acceptedWaybill();
        Activity catalogs = open(open(menu, R.id.button_alcohol_operations), R.id.button_egais_catalogs);
        Activity products = open(catalogs, R.id.button_product_info_list);
        products.findViewById(R.id.button_query_by_org_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_value)).setText("7709876543");
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue("an INN with a wrong check digit is refused", dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_value)).setText("7709876545");
        dialog.findViewById(R.id.button_ok).performClick();
        await(() -> utm.postedTypes().contains("QueryAP_v2"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(products).clickMenuItem(R.id.action_refresh);
        ListView list = products.findViewById(R.id.egais_product_info_list);
        await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof ru.obvonex.tabletpos.engine.egais2.ProductInfo
                        && ALC_CODE.equals(((ru.obvonex.tabletpos.engine.egais2.ProductInfo) row).getAlcCode())) return true;
            }
            return false;
        });
    }

    /**
     * Jobs 22 and 24: a movement waybill of 2 bottles to another organisation; the product is linked
     * to no goods item yet, so the link screen comes first, then the goods leave the stock.
     */
    @Test
    public void job22_movementIsSentOnceItsProductIsLinked() throws Exception {
        restsFetched();
        AppSettings.getInstance().setLinkEgaisCommodity(true);
        ru.obvonex.tabletpos.engine.CommodityManager.insert(new ru.obvonex.tabletpos.engine.catalog.Commodity(null, "701", "Водка", null,
                false, false, ru.obvonex.tabletpos.engine.ItemLookup.findById(1L), new java.math.BigDecimal("350.00"),
                java.math.BigDecimal.ZERO, new java.math.BigDecimal("10"), null, null, null, -1, null,
                ru.obvonex.tabletpos.engine.catalog.CommodityType.ALCOHOL_NOT_MARKED, null, null, null, false, "", ""),
                new String[]{"4600000000029"}, new String[0], false);
        Activity edit = open(open(open(documents(), R.id.button_movement), R.id.button_to_another_shop), R.id.button_add);
        View receiver = edit.findViewById(R.id.edit_receiver);
        receiver.getOnFocusChangeListener().onFocusChange(receiver, true);
        pick("Поставщик");
        edit.findViewById(R.id.button_add).performClick();
        pick("Водка");
        enterTwo("2", "350");
        edit.findViewById(R.id.button_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toLink = shadowOf(edit).getNextStartedActivity();
        Activity link = StartChain.launch(ru.obvonex.tabletpos.ui.activities.EgaisLinkCommodityActivity.class, toLink).get();
        ListView items = link.findViewById(R.id.list);
        await(() -> items.getAdapter().getCount() == 1);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toList = shadowOf(link).getNextStartedActivity();
        Activity goods = StartChain.launch(ru.obvonex.tabletpos.ui.activities.CommodityListActivity.class, toList).get();
        ListView rows = goods.findViewById(R.id.commodity_list);
        await(() -> rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("701".equals(((ru.obvonex.tabletpos.ui.adapter.commodity.CommodityAdapter.CommodityItem) rows.getAdapter().getItem(i)).getCode()))
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
        }
        shadowOf(link).receiveResult(toList, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
        View done = link.findViewById(R.id.button_done);
        await(done::isEnabled);
        done.performClick();
        shadowOf(edit).receiveResult(toLink, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        await(() -> utm.postedTypes().stream().anyMatch(t -> t.startsWith("WayBill")));
        String waybill = utm.postedXml(utm.postedTypes().get(0)).get(0);
        assertTrue(waybill, waybill.contains("WBInvoiceFromMe") || waybill.contains("INVOICE_FROM_ME"));
        // the product's alcocode now leads to the goods item, and its 2 bottles left the stock
        assertTrue(java.util.Arrays.asList(ru.obvonex.tabletpos.engine.CommodityManager.getLinkedNames(
                ru.obvonex.tabletpos.engine.CommodityManager.findByCode("701", false).getId())).contains(ALC_CODE));
        await(() -> new java.math.BigDecimal(8).compareTo(ru.obvonex.tabletpos.engine.CommodityManager.findByCode("701", false).getDiscount()) == 0);
    }

    /** Job 22: a return waybill of 2 of the 6 bottles goes to the supplier. */
    @Test
    public void job22_returnWaybillIsSent() throws Exception {
        restsFetched();
        Activity returns = open(documents(), R.id.button_return);
        Activity edit = open(returns, R.id.button_add);
        View receiver = edit.findViewById(R.id.edit_receiver);
        receiver.getOnFocusChangeListener().onFocusChange(receiver, true);
        pick("Поставщик");
        edit.findViewById(R.id.button_add).performClick();
        pick("Водка");
        enterTwo("2", "350");
        edit.findViewById(R.id.button_send).performClick();
        await(() -> utm.postedTypes().stream().anyMatch(t -> t.startsWith("WayBill")));
        String type = utm.postedTypes().get(0);
        String waybill = utm.postedXml(type).get(0);
        assertTrue(waybill, waybill.contains(INFORM_B));
        assertTrue(waybill, waybill.contains("RETURN_FROM_ME") || waybill.contains("WBReturnFromMe"));
    }
}
