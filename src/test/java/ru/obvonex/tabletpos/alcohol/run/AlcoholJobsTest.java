package ru.obvonex.tabletpos.alcohol.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.actions.ActionType;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument;
import ru.obvonex.tabletpos.engine.egais.dto.WaybillDocument;
import ru.obvonex.tabletpos.engine.egais.xml.DateParser;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.WayBillConfirmation;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.selling.PaybackJobTest;
import ru.obvonex.tabletpos.selling.Screens;
import ru.obvonex.tabletpos.selling.SellJobTest;
import ru.obvonex.tabletpos.alcohol.ttn.EgaisEditTtnJobTest;
import ru.obvonex.tabletpos.ui.activities.CashPaybackPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CashSellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.CommodityListActivity;
import ru.obvonex.tabletpos.ui.activities.EditPaybackReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisLinkCommodityActivity;
import ru.obvonex.tabletpos.ui.activities.PaybackPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.PositionListActivity;
import ru.obvonex.tabletpos.ui.activities.ScanMarkActivity;
import ru.obvonex.tabletpos.ui.activities.SellPaymentActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.EgaisTtnRelatedDocumentsFragment;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityAdapter;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import utm.UtmServer;

/**
 * The alcohol operations from the main menu's alcohol button, against the UTM stand-in on loopback: the
 * EGAIS settings are set as the settings screen stores them; the supplier's waybill is accepted on
 * its screen and the rests are asked for where a test needs goods; then each test goes through its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AlcoholJobsTest {
    public static final String FSRAR = "030000000001";
    static final String ALC_CODE = EgaisEditTtnJobTest.ALC_CODE;

    private UtmServer utm;
    private StartActivity menu;
    private ActivityController<StartActivity> main;

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Before
    public void start() throws Exception {
        menu = (main = StartChain.toMainMenu()).get();
        utm = useUtm();
    }

    @After
    public void stop() {
        utm.stop();
    }

    /** The UTM stand-in on loopback, with the EGAIS settings as the settings screen stores them. */
    public static UtmServer useUtm() throws Exception {
        UtmServer utm = new UtmServer(FSRAR).start(0);
        AppSettings settings = AppSettings.getInstance();
        settings.setFsrarId(FSRAR);
        settings.setTransportModuleHost("127.0.0.1");
        settings.setTransportModulePort(utm.getPort());
        settings.setLinkEgaisCommodity(false);
        return utm;
    }

    /**
     * The supplier's waybill of 6 bottles is accepted on the waybill screen; the rests catalog then asks
     * the UTM for the rests and lists the 6 bottles it answers.
     */
    private void restsFetched() throws Exception {
        EgaisEditTtnJobTest.answer(EgaisEditTtnJobTest.incomingWaybill(menu, utm, "w-" + System.nanoTime()), R.id.button_accept, null);
        awaitText(menu.getString(R.string.egais_edit_ttn_f_send_successfully));
        Activity rests = open(open(open(menu, R.id.button_alcohol_operations), R.id.button_egais_catalogs), R.id.button_commodity_list);
        int[] polls = {0}, asked = {ShadowDialog.getShownDialogs().size()};
        rests.findViewById(R.id.button_query_rest).performClick();
        await(() -> utm.postedTypes().contains("QueryRests_v2") && utm.postedTypes().contains("QueryRestsShop_v2") && reported(asked[0]));
        ListView list = rests.findViewById(R.id.egais_commodity_list);
        await(() -> {
            // the refresh syncs with the UTM; it is asked again while the answers are not listed yet, and they
            // count once the last refresh asked for has shown its report, so that no report shows over a later screen
            if (polls[0]++ % 50 == 0) {
                asked[0] = ShadowDialog.getShownDialogs().size();
                shadowOf(rests).clickMenuItem(R.id.action_refresh);
            }
            if (!reported(asked[0])) return false;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof kotlin.Pair && ALC_CODE.equals(((ProductInfo) ((kotlin.Pair<?, ?>) row).getFirst()).getAlcCode())
                        && new BigDecimal(6).compareTo((BigDecimal) ((kotlin.Pair<?, ?>) row).getSecond()) == 0) return true;
            }
            return false;
        });
    }

    /** Whether a message dialog has shown since the first ones. */
    private static boolean reported(int shown) {
        return ShadowDialog.getShownDialogs().stream().skip(shown).anyMatch(dialog -> dialog.findViewById(R.id.button_done) != null);
    }

    /** The form-B reg id the UTM's registration gave the supplier's waybill position. */
    private String formB() throws Exception {
        Matcher m = Pattern.compile("InformF2RegId>([^<]+)<").matcher(utm.postedXml("TTNInformF2Reg").get(0));
        assertTrue(m.find());
        return m.group(1);
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until a dialog shows the text. */
    public static void awaitText(String text) throws Exception {
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> {
            ArrayList<View> found = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }));
    }

    /** Clicks the button and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return started(from);
    }

    /** Opens the screen the one given started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started by " + from.getClass().getSimpleName(), next != null);
        return StartChain.launch((Class<T>) Class.forName(next.getComponent().getClassName()), next).get();
    }

    /** Picks the first row of the shown list dialog whose label holds the text (any row for null). */
    public static void pick(String text) {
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

    public static void enterOne(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_value)).setText(value);
        dialog.findViewById(R.id.button_ok).performClick();
    }

    private Activity documents() throws Exception {
        return open(open(menu, R.id.button_alcohol_operations), R.id.button_egais_documents);
    }

    /**
     * Opens the send screen from the list's add button (or the reason picked there), adds the vodka
     * with the quantity, presses send and waits for the document at the UTM; gives its XML.
     */
    private String sent(Activity list, String quantity, String type) throws Exception {
        list.findViewById(R.id.button_add).performClick();
        if (shadowOf(list).peekNextStartedActivity() == null) {
            pick(null); // the reason of a write-off
        }
        Activity screen = started(list);
        assertFalse(screen.findViewById(R.id.button_send).isShown()); // nothing to send yet
        screen.findViewById(R.id.button_add).performClick();
        pick("Водка");
        if (type.equals("TransferFromShop")) {
            enterTwo(formB(), quantity);
        } else {
            enterOne(quantity);
        }
        assertTrue(screen.findViewById(R.id.button_send).isShown());
        screen.findViewById(R.id.button_send).performClick();
        await(() -> utm.postedTypes().stream().anyMatch(t -> t.startsWith(type)));
        String root = utm.postedTypes().stream().filter(t -> t.startsWith(type)).findFirst().get();
        return utm.postedXml(root).get(0);
    }

    /** The list, refreshed, shows the document sent; its row opens the document with its position. */
    private static void listedWithPositions(Activity list) throws Exception {
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        ListView rows = list.findViewById(R.id.list);
        await(() -> rows(rows) == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        ListView positions = started(list).findViewById(R.id.list);
        await(() -> rows(positions) == 1);
    }

    /** The list, refreshed (the exchange takes the UTM's ticket), shows its document accepted. */
    private static void accepted(Activity list) throws Exception {
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        ListView rows = list.findViewById(R.id.list);
        String accepted = list.getString(R.string.egais_ttn_state_e_accepted);
        await(() -> rows(rows) == 1 && accepted.contentEquals(
                ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.state)).getText()));
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * From register 1, 2 bottles are transferred to the shop and 1 is written off; in the shop,
     * 1 bottle goes back to register 1, 2 are written off and 3 found are charged on. Each document
     * is listed and opens with its position; the transfer to the shop is accepted once the UTM's ticket is taken.
     */
    @Test
    public void transfersWriteOffsAndChargeOnAreSentListedAndOpened() throws Exception {
        restsFetched();
        Activity movements = open(documents(), R.id.button_movement);
        Activity toShop = open(movements, R.id.button_to_shop);
        assertTrue(sent(toShop, "2", "TransferToShop").contains(formB()));
        Activity fromShop = open(movements, R.id.button_from_shop);
        assertTrue(sent(fromShop, "1", "TransferFromShop").contains(formB()));
        listedWithPositions(toShop);
        accepted(toShop);
        listedWithPositions(fromShop);
        Activity writeOffs = open(documents(), R.id.button_write_off);
        Activity writeOff = open(writeOffs, R.id.button_write_off);
        assertTrue(sent(writeOff, "1", "ActWriteOff_").contains(formB()));
        listedWithPositions(writeOff);
        Activity shopWriteOff = open(writeOffs, R.id.button_write_off_shop);
        assertTrue(sent(shopWriteOff, "2", "ActWriteOffShop").contains(ALC_CODE));
        listedWithPositions(shopWriteOff);
        Activity chargeOn = open(documents(), R.id.button_act_charge_on_shop);
        String act = sent(chargeOn, "3", "ActChargeOnShop");
        listedWithPositions(chargeOn);
        // the product as the supplier's waybill carried it: 0.5 l, 40 %
        for (String xml : new String[]{utm.postedXml("WayBill_v3").get(0), act}) {
            assertTrue(xml, xml.contains("Capacity>0.500<") && xml.contains("AlcVolume>40.000<"));
        }
    }

    /** A line added again for the same form B may not take the transfer past the 6 bottles in the shop. */
    @Test
    public void transferFromShopHoldsNoMoreThanShopRests() throws Exception {
        restsFetched();
        Activity fromShop = open(open(documents(), R.id.button_movement), R.id.button_from_shop);
        fromShop.findViewById(R.id.button_add).performClick();
        Activity screen = started(fromShop);
        screen.findViewById(R.id.button_add).performClick();
        pick("Водка");
        enterTwo(formB(), "1");
        screen.findViewById(R.id.button_add).performClick();
        pick("Водка");
        enterTwo(formB(), "6");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.egais_send_transfer_from_shop_a_more_then_max_quantity_text),
                String.valueOf(((EditText) dialog.findViewById(R.id.edit_second_value)).getError()));
    }

    /** To the shop: a second row of the same bottles beyond the rests (4 and 4 of 6) is refused. */
    @Test
    public void transferToShopKeepsToTheRests() throws Exception {
        restsFetched();
        Activity list = open(open(documents(), R.id.button_movement), R.id.button_to_shop);
        list.findViewById(R.id.button_add).performClick();
        Activity screen = started(list);
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.button_add).performClick();
            pick("Водка");
            enterOne("4");
        }
        assertTrue(screen.findViewById(R.id.button_send).isShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** On the open-tare screen the kegs of the commodity are opened, and the tare documents closed; gives the screen. */
    public static Activity openTare(Activity menu, String code, int kegs) throws Exception {
        Activity tare = open(open(menu, R.id.button_alcohol_operations), R.id.button_open_tare);
        for (int i = 0; i < kegs; i++) {
            tare.findViewById(R.id.button_add_position).performClick();
            Intent pick = shadowOf(tare).getNextStartedActivityForResult().intent;
            shadowOf(tare).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("outCommodityCodesList", new ArrayList<>(Collections.singletonList(code))));
        }
        tare.findViewById(R.id.button_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        return tare;
    }

    /**
     * Three kegs sold, one of them paid back and two opened: the alcohol report, exported to a file of the
     * chosen name, counts the opened ones as outgo.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void alcoholReportIsExportedToAFile() throws Exception {
        CommodityManager.insert(new Commodity(null, "302", "Пиво тёмное (кег)", null,
                false, false, ItemLookup.findById(1L), new BigDecimal("10.00"),
                BigDecimal.ZERO, new BigDecimal("5"), null, null, null, -1, null,
                CommodityType.ALCOHOL_NOT_MARKED, null, null, null, false, "", ""),
                new String[]{"4600000000048"}, new String[0], false);
        ActivityController<CashOperationsActivity> ops = SellJobTest.openSession();
        ActivityController<EditSellReceiptActivity> sell = Screens.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        for (int i = 0; i < 3; i++) {
            SellJobTest.pick(sell, "302");
            ActivityController<CashSellPaymentActivity> sale = Screens.click(Screens.click(sell, R.id.button_pay, SellPaymentActivity.class),
                    R.id.button_pay_cash_no_change, CashSellPaymentActivity.class);
            await(() -> Screens.session(sale.get()).getActionType() == ActionType.FINISH);
            sell = Screens.click(sale, R.id.button_first, EditSellReceiptActivity.class); // a new sale
        }
        ActivityController<EditPaybackReceiptActivity>[] receipt = new ActivityController[1];
        ActivityController<PositionListActivity> positions = PaybackJobTest.pickList(ops, receipt);
        ListView sold = positions.get().findViewById(R.id.commodity_list);
        sold.performItemClick(sold.getChildAt(0), 0, 0);
        Screens.idle();
        Screens.back(positions, receipt[0]);
        ActivityController<CashPaybackPaymentActivity> back = Screens.click(Screens.click(receipt[0], R.id.button_pay, PaybackPaymentActivity.class),
                R.id.button_pay_cash_no_change, CashPaybackPaymentActivity.class);
        await(() -> Screens.session(back.get()).getActionType() == ActionType.FINISH);
        openTare(menu, "302", 2);
        await(() -> BigDecimal.ONE.compareTo(CommodityManager.findByCode("302", false).getQuantity()) == 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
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
        String exported = Pattern.compile("&#(\\d+);").matcher(new String(Files.readAllBytes(
                storage.listFiles((dir, name) -> name.startsWith("alco"))[0].toPath()), "UTF-8")).replaceAll(c -> String.valueOf((char) Integer.parseInt(c.group(1))));
        Matcher total = Pattern.compile("Итого по наименованию Пиво тёмное \\(кег\\)<.*?>(-?\\d+)<", Pattern.DOTALL).matcher(exported);
        assertEquals(exported, "4", total.find() ? total.group(1) : null);
    }

    /** A marked bottle is sold; its cheque goes to the UTM and the slip printed keeps the url the UTM gave. */
    @Test
    public void saleOfAMarkedBottleSendsItsChequeToTheUtmForTheSlip() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.setFprintSN("00106700000001"); // as the hardware settings store it from the printer
        settings.setStoreInn("7701234564");
        settings.setStoreKpp("770101001");
        settings.setStoreName("Магазин");
        settings.setStoreAddress("Москва, Тверская, 1");
        CommodityManager.insert(new Commodity(null, "702", "Водка", null,
                false, false, ItemLookup.findById(1L), new BigDecimal("350.00"),
                BigDecimal.ZERO, new BigDecimal("5"), null, null, null, -1, null,
                CommodityType.ALCOHOL_MARKED, null, null, null, false, "", ""),
                new String[]{"4600000000036"}, new String[]{ALC_CODE}, false);
        ActivityController<CashOperationsActivity> ops =
                Screens.click(main, R.id.button_cash_operations, CashOperationsActivity.class);
        ops.get().findViewById(R.id.button_open_session).performClick();
        Screens.idle();
        ActivityController<EditSellReceiptActivity> sell =
                Screens.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        SellJobTest.pick(sell, "702");
        // the bottle's excise mark is scanned with the camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<ScanMarkActivity> scan =
                Screens.open(sell, ScanMarkActivity.class);
        String mark = "22N" + "1234567890ABC".repeat(5);
        scan.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Intent camera = shadowOf(scan.get()).getNextStartedActivity();
        shadowOf(scan.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", mark));
        Screens.idle();
        Screens.back(scan, sell);
        ActivityController<CashSellPaymentActivity> cash = Screens.click(
                Screens.click(sell, R.id.button_pay, SellPaymentActivity.class),
                R.id.button_pay_cash, CashSellPaymentActivity.class);
        cash.get().findViewById(R.id.button_banknote_10).performClick();
        cash.get().findViewById(R.id.button_pay).performClick();
        SessionState session = Screens.session(cash.get());
        await(() -> session.getActionType() == ActionType.FINISH);
        assertTrue(String.valueOf(utm.cheques()), utm.cheques().size() == 1 && utm.cheques().get(0).contains(mark));
        assertTrue(session.getMarkedSlip().getNote(), session.getMarkedSlip().getNote().endsWith("/cheque?id=1"));
    }

    /** Product info is asked for by the producer's INN (a malformed INN is refused) and listed. */
    @Test
    public void productInfoIsAskedForByInnAndListed() throws Exception {
        EgaisEditTtnJobTest.putWaybill(menu, utm, "w-" + System.nanoTime());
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
                if (row instanceof ProductInfo
                        && ALC_CODE.equals(((ProductInfo) row).getAlcCode())) return true;
            }
            return false;
        });
    }

    /**
     * The supplier's waybill gets two tickets stamped in the same second; the related documents
     * opened from the waybill screen list both.
     */
    @Test
    public void relatedDocumentsListTwoTicketsOfTheSameSecond() throws Exception {
        String identity = "w-" + System.nanoTime();
        EgaisEditTtnJobTest.putWaybill(menu, utm, identity);
        Matcher registration = Pattern.compile("WBRegId>([^<]+)<").matcher(utm.postedXml("TTNInformF2Reg").get(0));
        assertTrue(registration.find());
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        for (String id : new String[]{identity + "-1", identity + "-2"}) {
            utm.load("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns:Documents Version=\"1.0\" xmlns:ns=\"http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01\">"
                    + "<ns:Owner><ns:FSRAR_ID>" + FSRAR + "</ns:FSRAR_ID></ns:Owner><ns:Document><ns:Ticket xmlns:tc=\"http://fsrar.ru/WEGAIS/Ticket\">"
                    + "<tc:TicketDate>" + date + "</tc:TicketDate><tc:DocId>" + id + "</tc:DocId><tc:TransportId>" + id + "</tc:TransportId>"
                    + "<tc:RegID>" + registration.group(1) + "</tc:RegID><tc:DocType>WayBillAct_v3</tc:DocType><tc:Result><tc:Conclusion>Accepted</tc:Conclusion>"
                    + "<tc:ConclusionDate>" + date + "</tc:ConclusionDate><tc:Comments>Документ принят</tc:Comments></tc:Result></ns:Ticket></ns:Document></ns:Documents>");
        }
        Activity screen = EgaisEditTtnJobTest.openWaybill(open(documents(), R.id.button_accept), w -> identity.equals(w.getIdentity()));
        shadowOf(screen).clickMenuItem(R.id.action_utm_doc_related_documents);
        ListView related = started(screen).findViewById(R.id.list);
        await(() -> rows(related) > 0);
        int tickets = 0;
        for (int i = 0; i < related.getAdapter().getCount(); i++) {
            if (((EgaisTtnRelatedDocumentsFragment.RelatedDocument) related.getAdapter().getItem(i)).getHeader(screen)
                    .startsWith(screen.getString(R.string.egais_ttn_related_documents_a_item_ticket_type_name) + " ")) tickets++;
        }
        assertEquals(2, tickets);
    }

    /** On the return or movement screen: the supplier as consignee, 2 bottles of vodka at 350, send. */
    private void waybillSent(Activity edit) throws Exception {
        View receiver = edit.findViewById(R.id.edit_receiver);
        receiver.getOnFocusChangeListener().onFocusChange(receiver, true);
        pick("Поставщик");
        assertFalse(edit.findViewById(R.id.button_send).isShown()); // nothing to send yet
        edit.findViewById(R.id.button_add).performClick();
        pick("Водка");
        enterTwo("2", "350");
        assertTrue(edit.findViewById(R.id.button_send).isShown());
        edit.findViewById(R.id.button_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Our own waybill, once the screen has posted it. */
    private String ownWaybill() throws Exception {
        await(() -> utm.postedTypes().stream().anyMatch(t -> t.startsWith("WayBill") && !t.startsWith("WayBillAct")));
        return utm.postedXml(utm.postedTypes().stream().filter(t -> t.startsWith("WayBill") && !t.startsWith("WayBillAct")).findFirst().get()).get(0);
    }

    /** The waybill of ours the UTM registered, the form-B reg id of its position and the position's identity. */
    private Matcher ownRegistration() throws Exception {
        List<String> registrations = utm.postedXml("TTNInformF2Reg");
        Matcher m = Pattern.compile("WBRegId>([^<]+)<.*?<wbr:Identity>([^<]+)<.*?InformF2RegId>([^<]+)<",
                Pattern.DOTALL).matcher(registrations.get(registrations.size() - 1));
        assertTrue(m.find());
        return m;
    }

    /**
     * A movement waybill of 2 bottles to another organisation; the product is linked
     * to no goods item yet, so the link screen comes first, then the goods leave the stock. The
     * movement is listed and gets the reg id of its registration.
     */
    @Test
    public void movementIsSentWhenItsProductIsLinked() throws Exception {
        restsFetched();
        AppSettings.getInstance().setLinkEgaisCommodity(true);
        CommodityManager.insert(new Commodity(null, "701", "Водка", null,
                false, false, ItemLookup.findById(1L), new BigDecimal("350.00"),
                BigDecimal.ZERO, new BigDecimal("10"), null, null, null, -1, null,
                CommodityType.ALCOHOL_NOT_MARKED, null, null, null, false, "", ""),
                new String[]{"4600000000029"}, new String[0], false);
        Activity movements = open(open(documents(), R.id.button_movement), R.id.button_to_another_shop);
        Activity edit = open(movements, R.id.button_add);
        waybillSent(edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toLink = shadowOf(edit).getNextStartedActivity();
        Activity link = StartChain.launch(EgaisLinkCommodityActivity.class, toLink).get();
        ListView items = link.findViewById(R.id.list);
        await(() -> items.getAdapter().getCount() > 0);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toList = shadowOf(link).getNextStartedActivity();
        Activity goods = StartChain.launch(CommodityListActivity.class, toList).get();
        ListView rows = goods.findViewById(R.id.commodity_list);
        await(() -> rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("701".equals(((CommodityAdapter.CommodityItem) rows.getAdapter().getItem(i)).getCode()))
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
        }
        shadowOf(link).receiveResult(toList, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
        View done = link.findViewById(R.id.button_done);
        await(done::isEnabled);
        done.performClick();
        shadowOf(edit).receiveResult(toLink, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        String waybill = ownWaybill();
        assertTrue(waybill, waybill.contains("WBInvoiceFromMe") || waybill.contains("INVOICE_FROM_ME"));
        // the product's alcocode now leads to the goods item, and its 2 bottles left the stock
        assertTrue(Arrays.asList(CommodityManager.getLinkedNames(
                CommodityManager.findByCode("701", false).getId())).contains(ALC_CODE));
        await(() -> new BigDecimal(8).compareTo(CommodityManager.findByCode("701", false).getQuantity()) == 0);
        String wbRegId = ownRegistration().group(1);
        EgaisEditTtnJobTest.openWaybill(movements, w -> wbRegId.equals(w.getWbRegId()));
    }

    /**
     * A return waybill of 2 of the 6 bottles goes to the supplier; it is listed and gets the
     * reg id of its registration; the supplier's act (1 bottle taken) is confirmed on the waybill screen.
     */
    @Test
    public void returnWaybillIsSentRegisteredAndItsActIsConfirmed() throws Exception {
        restsFetched();
        Activity returns = open(documents(), R.id.button_return);
        waybillSent(open(returns, R.id.button_add));
        String waybill = ownWaybill();
        assertTrue(waybill, waybill.contains(formB()));
        // the supplier's form A and the form B of the rests, each in its own element
        assertTrue(waybill, waybill.contains("<pref:RegId>FA-0000000001<") && waybill.contains("F2RegId>" + formB() + "<"));
        assertTrue(waybill, waybill.contains("RETURN_FROM_ME") || waybill.contains("WBReturnFromMe"));

        Matcher registration = ownRegistration();
        String wbRegId = registration.group(1);
        utm.load(new DateParser(menu.getResources()).toXml(new OwnedDocument(
                EgaisEditTtnJobTest.SUPPLIER, new WaybillDocument("act-7",
                        new WaybillDocument.WaybillHeader(
                                WayBillConfirmation.AcceptanceState.DIFFERENCES, "7", new Date(), wbRegId, "Недостача"),
                        Collections.singletonList(new WaybillDocument.WaybillPosition(
                                registration.group(2), registration.group(3), BigDecimal.ONE, Collections.<String>emptyList())),
                        ApiVersion.V3))));
        Activity screen = EgaisEditTtnJobTest.openWaybill(returns, w -> wbRegId.equals(w.getWbRegId()));
        EgaisEditTtnJobTest.answer(screen, R.id.button_accept, "Согласны");
        await(() -> utm.postedTypes().contains("ConfirmTicket"));
        String ticket = utm.postedXml("ConfirmTicket").get(0);
        assertTrue(ticket, ticket.contains(wbRegId) && ticket.contains("Согласны"));
    }
}
