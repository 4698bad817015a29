package ru.obvonex.tabletpos.part4;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.egais.dto.AddressDto;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.NameDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument;
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransportDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument;
import ru.obvonex.tabletpos.engine.egais.xml.DateParser;
import ru.obvonex.tabletpos.engine.egais2.AlcoholKind;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.LinkedWbRegDocument;
import ru.obvonex.tabletpos.engine.egais2.PackingType;
import ru.obvonex.tabletpos.engine.egais2.WayBillDirection;
import ru.obvonex.tabletpos.ui.activities.EditEgaisAlcoCodesActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisBeerAlcocodeMatchingActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisDocumentsActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisOrgInfoListActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisResendDocActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisWriteOffsActivity;
import ru.obvonex.tabletpos.ui.activities.egais.act_write_off.EgaisActWriteOffListActivity;
import ru.obvonex.tabletpos.ui.activities.egais.act_write_off_shop.EgaisActWriteOffShopListActivity;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import standin.signin.SignInServer;
import utm.UtmServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 (organisation info), 11 (resend a document), 10 (beer sold, to match with EGAIS products),
 * 16 (a commodity's alcocodes) and the write-off menu of the documents screen, from the program's start against the UTM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EgaisQueryScreensJobTest {
    private static final String OWN_FSRAR = "030000000001";
    private static final String SUPPLIER_FSRAR = "010000000002";
    private static final String SUPPLIER_INN = "7709876545";
    private static final String BEER_ALCOCODE = "0000000000000000001";

    private UtmServer utm;

    private static SignInServer signIn;

    /**
     * The program's start as a new user makes it: StartActivity, InitializationActivity (database,
     * settings), the phone registration answered, then StartActivity again with its user logged in.
     */
    @Before
    public void startProgram() throws Exception {
        if (signIn == null) {
            signIn = new SignInServer();
            signIn.start();
            System.setProperty("tabletpos.api.url", signIn.baseUrl());
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup();
        InitializationActivity init = Robolectric.buildActivity(InitializationActivity.class,
                shadowOf(start.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View no = dialog.findViewById(R.id.button_no);
                if (no != null) no.performClick(); else dialog.dismiss();
            }
            return init.isFinishing() || shadowOf(init).peekNextStartedActivity() != null;
        });
        Intent registration = shadowOf(init).getNextStartedActivity();
        if (registration != null)
            shadowOf(init).receiveResult(registration, Activity.RESULT_OK, null);
        start.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        utm = new UtmServer(OWN_FSRAR).start(0);
        AppSettings settings = AppSettings.getInstance();
        settings.setTransportModuleHost("127.0.0.1");
        settings.setTransportModulePort(utm.getPort());
        settings.setFsrarId(OWN_FSRAR);
    }

    @After
    public void stopUtm() {
        utm.stop();
    }

    /** The supplier sends us a waybill: the UTM holds it, with its registration, for the app to fetch. */
    private String supplierWaybill() throws Exception {
        AddressDto address = new AddressDto("643", "77", null, "Москва", null, "Тверская", "1", null, null, "101000", "Москва, Тверская, 1");
        OrgInfoDto shop = new OrgInfoDto(Client.ClientType.UL, null, OWN_FSRAR, "ООО Магазин", "Магазин", "7701234567",
                "770101001", null, null, address);
        OrgInfoDto supplier = new OrgInfoDto(Client.ClientType.UL, null, SUPPLIER_FSRAR, "ООО Поставщик", "Поставщик",
                SUPPLIER_INN, "770901001", null, null, address);
        ProductDto product = new ProductDto(PackingType.PACKED, null, AlcoholKind.AP, "Пиво Тестовое 0,5", "Пиво",
                BEER_ALCOCODE, "0.500", "4.500", supplier, null, "500");
        TransportWaybillDocument waybill = new TransportWaybillDocument("w-1",
                new TransportWaybillDocument.TransportWaybillHeader(WayBillDirection.INVOICE_FROM_ME, PackingType.PACKED, "W-1",
                        new Date(), new Date(), new TransportDto("car", "ООО Перевозчик", "А001АА77", null, null, "Иванов",
                        "Москва", "Москва", null, null), supplier, shop, null, null, null),
                Arrays.asList(new TransportWaybillDocument.TransportWaybillPosition(product, "1", new BigDecimal("6"),
                        new BigDecimal("350.00"), null, "1", new NameDto("FA-000000001"),
                        new ItemDto("FB-000000001", null, null), null)),
                ApiVersion.V3);
        DateParser parser = new DateParser(RuntimeEnvironment.getApplication().getResources());
        utm.load(parser.toXml(new OwnedDocument(SUPPLIER_FSRAR, waybill)));
        Matcher m = Pattern.compile("WBRegId>([^<]+)<").matcher(utm.postedXml("TTNInformF2Reg").get(0));
        assertTrue(m.find());
        return m.group(1);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
        // the list screens load their rows in the background behind a progress dialog
        waitFor(() -> !controller.get().isFinishing() && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return controller.get();
    }

    /** Types the value into the single-value dialog and presses OK; true when the dialog stays open. */
    private static boolean enter(Dialog dialog, String value) {
        ((EditText) dialog.findViewById(R.id.edit_value)).setText(value);
        dialog.findViewById(R.id.button_ok).performClick();
        return dialog.isShowing();
    }

    private static <T> List<T> rows(ListView list, Class<T> type) {
        List<T> result = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item)) result.add(type.cast(item));
        }
        return result;
    }

    @Test
    public void job12_organisationIsAskedForByInnAndListed() throws Exception {
        supplierWaybill();
        EgaisOrgInfoListActivity screen = open(EgaisOrgInfoListActivity.class, new Intent());

        screen.findViewById(R.id.button_query_client).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("an INN with a wrong check digit is refused", enter(dialog, "7709876543"));
        assertFalse(utm.postedTypes().contains("QueryClients_v2"));
        assertFalse(enter(dialog, SUPPLIER_INN));
        waitFor(() -> utm.postedTypes().contains("QueryClients_v2"));
        assertTrue(utm.postedXml("QueryClients_v2").get(0).contains(SUPPLIER_INN));

        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        ListView list = screen.findViewById(R.id.egais_orginfo_list);
        waitFor(() -> rows(list, Client.class).stream().anyMatch(c -> SUPPLIER_FSRAR.equals(c.getRegId())));
    }

    @Test
    public void job11_documentIsAskedForAgainAndItsReplyListed() throws Exception {
        String wbRegId = supplierWaybill();
        EgaisResendDocActivity screen = open(EgaisResendDocActivity.class, new Intent());

        screen.findViewById(R.id.button_query_resend_doc).performClick();
        assertFalse(enter(ShadowDialog.getLatestDialog(), wbRegId));
        waitFor(() -> utm.postedTypes().contains("QueryResendDoc"));
        assertTrue(utm.postedXml("QueryResendDoc").get(0).contains(wbRegId));

        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        ListView list = screen.findViewById(R.id.egais_query_resend_doc_list);
        waitFor(() -> rows(list, LinkedWbRegDocument.class).stream().anyMatch(r -> wbRegId.equals(r.getWbRegId())));
    }

    @Test
    public void job10_beerSoldIsMatchedWithItsProductAndWrittenOff() throws Exception {
        Commodity beer = new Commodity(null, "301", "Пиво светлое", null, false, false, ItemLookup.findById(1L),
                new BigDecimal("80.00"), BigDecimal.ZERO, BigDecimal.ZERO, null, null, null, -1, null,
                CommodityType.NORMAL, null, null, null, false, "", "");
        CommodityManager.insert(beer, new String[]{"4600000000031"}, new String[]{BEER_ALCOCODE}, false);
        EngineProvider.getEngine().getStringIntWriter().writeFirst("301", 3);

        EgaisBeerAlcocodeMatchingActivity screen = open(EgaisBeerAlcocodeMatchingActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.transactions_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Пиво светлое", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.count)).getText().toString());
        // one alcocode, but the EGAIS catalog knows no product under it yet
        assertEquals(screen.getString(R.string.egais_beer_alcocode_matching_a_reason_has_one_alcocode_no_product_info),
                ((TextView) row.findViewById(R.id.reason)).getText().toString());

        // the product comes into the catalog as the UTM answers a query by its alcocode
        supplierWaybill();
        UtmExchange exchange = new UtmExchange(screen, new EgaisDocumentActions(null));
        exchange.sendQueryAPByAlcoCode(BEER_ALCOCODE);
        assertEquals(null, exchange.syncAndGetError());

        list.performItemClick(row, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        ListView products = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        products.performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_value) != null);
        assertFalse(enter(ShadowDialog.getLatestDialog(), "3"));

        waitFor(() -> utm.postedTypes().contains("ActWriteOffShop_v2"));
        assertTrue(utm.postedXml("ActWriteOffShop_v2").get(0).contains(BEER_ALCOCODE));
        // the 3 bottles are written off: nothing is left to match
        waitFor(() -> EngineProvider.getEngine().getStringIntWriter().query(false).toList().isEmpty());
    }

    @Test
    public void writeOffButtonOfDocumentsMenuLeadsToBothActLists() throws Exception {
        EgaisDocumentsActivity documents = open(EgaisDocumentsActivity.class, new Intent());
        documents.findViewById(R.id.button_write_off).performClick();
        Intent next = shadowOf(documents).getNextStartedActivity();
        assertEquals(EgaisWriteOffsActivity.class.getName(), next.getComponent().getClassName());

        EgaisWriteOffsActivity writeOffs = open(EgaisWriteOffsActivity.class, next);
        writeOffs.findViewById(R.id.button_write_off).performClick();
        assertEquals(EgaisActWriteOffListActivity.class.getName(), shadowOf(writeOffs).getNextStartedActivity().getComponent().getClassName());
        writeOffs.findViewById(R.id.button_write_off_shop).performClick();
        assertEquals(EgaisActWriteOffShopListActivity.class.getName(), shadowOf(writeOffs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job16_alcoCodesAreEditedAndGivenBack() throws Exception {
        EditEgaisAlcoCodesActivity screen = open(EditEgaisAlcoCodesActivity.class, new Intent()
                .putExtra("inPrice", "100.00").putExtra("inCaption", "Пиво").putExtra("inEgaisAlcoCodes", new String[]{"0000000000000000001"}));
        EditText code = screen.findViewById(R.id.edit_new_egais_alco_code);

        code.setText("0000000000000000001");
        screen.findViewById(R.id.button_add_new_egais_alco_code).performClick();
        assertEquals("a code already listed is refused", "0000000000000000001", code.getText().toString());
        code.setText("0000000000000000002");
        screen.findViewById(R.id.button_add_new_egais_alco_code).performClick();
        assertEquals("", code.getText().toString());

        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertArrayEquals(new String[]{"0000000000000000001", "0000000000000000002"},
                shadowOf(screen).getResultIntent().getStringArrayExtra("outEgaisAlcoCodes"));
    }
}
