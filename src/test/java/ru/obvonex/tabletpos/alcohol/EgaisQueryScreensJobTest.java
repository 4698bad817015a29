/*
 * Robolectric tests that walk from the main menu into the EGAIS screens and check both the
 * requests posted to a UtmServer and what the screens list afterwards. Sign-in runs once for the
 * class, while each test gets a fresh main menu and a fresh UtmServer that is stopped afterwards.
 * Helpers open nested screens by button ids, fill single-value dialogs, apply filters through the
 * drawer and collect a list's rows of a given type. UTM exchange runs asynchronously, so the tests
 * poll with await until posted types or list contents settle, rather than asserting straight after
 * a click.
 */
package ru.obvonex.tabletpos.alcohol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.egais.UtmSyncService;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.EgaisRequestType;
import ru.obvonex.tabletpos.engine.egais2.LinkedWbRegDocument;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.WriteOffAct;
import ru.obvonex.tabletpos.engine.report.record.ShiftRecord;
import ru.obvonex.tabletpos.engine.schedule.ScheduleFactory;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.alcohol.run.AlcoholJobsTest;
import ru.obvonex.tabletpos.alcohol.ttn.EgaisEditTtnJobTest;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.activities.BalanceDatabaseActivity;
import ru.obvonex.tabletpos.ui.activities.EditCommodityActivity;
import ru.obvonex.tabletpos.ui.activities.EditEgaisAlcoCodesActivity;
import ru.obvonex.tabletpos.ui.screen.CommoditiesOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.widget.Drawer;
import utm.UtmServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvonex.tabletpos.alcohol.run.AlcoholJobsTest.await;
import static ru.obvonex.tabletpos.alcohol.run.AlcoholJobsTest.open;

/**
 * Organisation info, resending a document, beer of an opened keg written off by the
 * beer schedule (its act filtered in the shop write-off list), a commodity's alcocodes and the write-off menu of the documents screen, from
 * the main menu against the UTM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EgaisQueryScreensJobTest {
    /**
     * The INN the organisation dialog accepts; the test checks that it goes into QueryClients_v2
     * and shows in the supplier's row.
     */
    private static final String SUPPLIER_INN = "7709876545";

    private ActivityController<StartActivity> main;
    private UtmServer utm;

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Before
    public void start() throws Exception {
        main = StartChain.toMainMenu();
        // Set up after the main menu is reached; the @After method stops it even when a test
        // fails.
        utm = AlcoholJobsTest.useUtm();
    }

    @After
    public void stopUtm() {
        utm.stop();
    }

    /** A screen of the alcohol operations' group. */
    private Activity alcohol(int group, int screen) throws Exception {
        // Three taps: alcohol operations, then the group button, then the screen button, each on
        // the activity the previous tap opened.
        return open(open(open(main.get(), R.id.button_alcohol_operations), group), screen);
    }

    /** The supplier sends us a waybill of vodka: the UTM holds it, with its registration; gives its reg id. */
    private String supplierWaybill() throws Exception {
        // The nanoTime suffix makes the waybill name differ between calls.
        EgaisEditTtnJobTest.putWaybill(main.get(), utm, "w-" + System.nanoTime());
        // The reg id is cut from the first TTNInformF2Reg document posted to the server, up to the
        // next '<'.
        Matcher m = Pattern.compile("WBRegId>([^<]+)<").matcher(utm.postedXml("TTNInformF2Reg").get(0));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Types the value into the single-value dialog and presses OK; true when the dialog stays open. */
    private static boolean enter(Dialog dialog, String value) {
        ((EditText) dialog.findViewById(R.id.edit_value)).setText(value);
        dialog.findViewById(R.id.button_ok).performClick();
        // A value the dialog accepts closes it, while a refused one leaves it showing, which is
        // how callers detect refusal.
        return dialog.isShowing();
    }

    /** Opens the screen's filter by its handle, sets it and presses «Применить». */
    private static void filter(Activity screen, Runnable set) {
        Drawer drawer = screen.findViewById(R.id.filter_drawer);
        drawer.getHandle().performClick();
        // The filter's fields are set only after the drawer is confirmed open.
        assertTrue(drawer.isOpen());
        set.run();
        screen.findViewById(R.id.button_apply).performClick();
    }

    private static <T> List<T> rows(ListView list, Class<T> type) {
        List<T> result = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A missing adapter gives an empty list, so awaits can poll before the screen sets one;
        // rows of other types are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item)) result.add(type.cast(item));
        }
        return result;
    }

    @Test
    public void anOrganisationIsAskedForByInnAndListedWithIt() throws Exception {
        // The waybill makes the supplier known to the server, so the refreshed list can include
        // it.
        supplierWaybill();
        Activity screen = alcohol(R.id.button_egais_catalogs, R.id.button_orginfo_list);

        screen.findViewById(R.id.button_query_client).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The refused INN leaves the dialog open and posts no QueryClients_v2; the valid one then
        // closes it and the query carries it.
        assertTrue("an INN with a wrong check digit is refused", enter(dialog, "7709876543"));
        assertFalse(utm.postedTypes().contains("QueryClients_v2"));
        assertFalse(enter(dialog, SUPPLIER_INN));
        await(() -> utm.postedTypes().contains("QueryClients_v2"));
        assertTrue(utm.postedXml("QueryClients_v2").get(0).contains(SUPPLIER_INN));

        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        ListView list = screen.findViewById(R.id.egais_orginfo_list);
        await(() -> rows(list, Client.class).stream().anyMatch(c -> EgaisEditTtnJobTest.SUPPLIER.equals(c.getRegId())));
        int row = rows(list, Client.class).indexOf(rows(list, Client.class).stream()
                .filter(c -> EgaisEditTtnJobTest.SUPPLIER.equals(c.getRegId())).findFirst().get());
        // The INN is read from the rendered row view, so the check covers what is shown, not only
        // the model.
        String inn = ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.inn)).getText().toString();
        assertTrue(inn, inn.contains(SUPPLIER_INN));

        // the filter by the shop's INN leaves the supplier out
        filter(screen, () -> ((EditText) screen.findViewById(R.id.edit_filter_by_inn)).setText("7701234564"));
        // Only the shop's own organisation, FSRAR, must remain.
        await(() -> rows(list, Client.class).size() == 1);
        assertEquals(AlcoholJobsTest.FSRAR, rows(list, Client.class).get(0).getRegId());
    }

    @Test
    public void documentIsAskedForAgainAndItsReplyListed() throws Exception {
        String wbRegId = supplierWaybill();
        Activity screen = alcohol(R.id.button_egais_documents, R.id.button_query_resend_doc);
        // a sync first keeps the UTM's documents, so the query's record is not the first one
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        // Waiting for the success text makes sure that sync has finished before the query is sent.
        AlcoholJobsTest.awaitText(screen.getString(R.string.successful_sync_with_utm));

        screen.findViewById(R.id.button_query_resend_doc).performClick();
        // The reg id taken from the supplier's waybill is accepted, so the dialog closes.
        assertFalse(enter(ShadowDialog.getLatestDialog(), wbRegId));
        await(() -> utm.postedTypes().contains("QueryResendDoc"));
        assertTrue(utm.postedXml("QueryResendDoc").get(0).contains(wbRegId));

        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        ListView list = screen.findViewById(R.id.egais_query_resend_doc_list);
        await(() -> rows(list, LinkedWbRegDocument.class).stream().anyMatch(r -> wbRegId.equals(r.getWbRegId())));
        // the query's row shows the ticket the UTM gave that query
        await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                // A row counts only as the query's own record, with document type QUERY_RESEND_DOC
                // for this reg id, whose comment view shows the accepted text.
                if (row instanceof LinkedWbRegDocument && wbRegId.equals(((LinkedWbRegDocument) row).getWbRegId())
                        && ((LinkedWbRegDocument) row).getTtn() != null && ((LinkedWbRegDocument) row).getTtn().getDocType() == EgaisRequestType.QUERY_RESEND_DOC
                        && "Документ принят".equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.comment)).getText().toString())) return true;
            }
            return false;
        });
    }

    /**
     * A keg of beer, linked to one alcocode, is opened; the matching screen lists it while the
     * EGAIS catalog knows no product of the alcocode; once the product screen has it from the UTM, the
     * beer schedule writes the keg off.
     */
    @Test
    public void openedKegOfOneAlcocodeIsWrittenOffByTheBeerSchedule() throws Exception {
        // A keg commodity with code 301 and the non-marked alcohol type, given one barcode and the
        // single alcocode the waybill helper uses.
        CommodityManager.insert(new Commodity(null, "301", "Пиво светлое (кег)", null, false, false, ItemLookup.findById(1L),
                new BigDecimal("2500.00"), BigDecimal.ZERO, new BigDecimal("5"), null, null, null, -1, null,
                CommodityType.ALCOHOL_NOT_MARKED, null, null, null, false, "", ""),
                new String[]{"4600000000031"}, new String[]{EgaisEditTtnJobTest.ALC_CODE}, false);
        Activity tare = AlcoholJobsTest.openTare(main.get(), "301", 1);
        // Opening the keg adds one record to the engine's string-int writer, and its removal at
        // the end shows the write-off used it.
        await(() -> EngineProvider.getEngine().getStringIntWriter().query(false).toList().size() == 1);
        // the open tare list, filtered to the new documents, leaves the closed keg out
        ListView kegs = tare.findViewById(R.id.list);
        await(() -> rows(kegs, ShiftRecord.class).size() == 1);
        filter(tare, () -> {
            tare.findViewById(R.id.edit_document_states).requestFocus();
            ListView states = ShadowDialog.getLatestDialog().findViewById(R.id.list);
            // The row position is the enum ordinal, so the dialog must list DocumentState in
            // declaration order.
            states.performItemClick(null, DocumentState.CLOSED.ordinal(), 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        });
        await(() -> rows(kegs, ShiftRecord.class).isEmpty());

        ListView beer = alcohol(R.id.button_egais_documents, R.id.button_beer_alcocode_mathing).findViewById(R.id.transactions_list);
        await(() -> beer.getAdapter().getCount() == 1);
        TextView reason = beer.getAdapter().getView(0, null, beer).findViewById(R.id.reason);
        // The reason must be the one-alcocode, no-product text, since the catalog does not yet
        // hold the product.
        assertEquals(main.get().getString(R.string.egais_beer_alcocode_matching_a_reason_has_one_alcocode_no_product_info), reason.getText().toString());

        // the product comes into the catalog as the UTM answers the product screen's query by its alcocode
        supplierWaybill();
        Activity products = alcohol(R.id.button_egais_catalogs, R.id.button_product_info_list);
        products.findViewById(R.id.button_query_by_alco_code).performClick();
        assertFalse(enter(ShadowDialog.getLatestDialog(), EgaisEditTtnJobTest.ALC_CODE));
        await(() -> utm.postedTypes().contains("QueryAP_v2"));
        shadowOf(products).clickMenuItem(R.id.action_refresh);
        ListView list = products.findViewById(R.id.egais_product_info_list);
        await(() -> rows(list, ProductInfo.class).size() == 1);
        // a name the product does not bear filters it out
        filter(products, () -> ((EditText) products.findViewById(R.id.edit_filter_by_name)).setText("Пиво"));
        await(() -> rows(list, ProductInfo.class).isEmpty());

        // Services started earlier are cleared, so awaitStarted finds the intent this schedule
        // start sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ScheduleFactory.createBeerSendSchedule().start2(RuntimeEnvironment.getApplication());
        Intent send = UtmScheduleSyncTest.awaitStarted(UtmSyncService.class, ".SEND_BEER");
        // The service is run by hand with the captured intent, because Robolectric only records
        // started services and does not run them.
        Robolectric.buildService(UtmSyncService.class, send).create().startCommand(0, 1);
        await(() -> utm.postedTypes().contains("ActWriteOffShop_v2"));
        assertTrue(utm.postedXml("ActWriteOffShop_v2").get(0).contains(EgaisEditTtnJobTest.ALC_CODE));
        // The open-keg record is gone once the act has been sent.
        await(() -> EngineProvider.getEngine().getStringIntWriter().query(false).toList().isEmpty());

        // the shop write-off list holds the act, and leaves it out once only rejected acts are asked for
        Activity acts = open(alcohol(R.id.button_egais_documents, R.id.button_write_off), R.id.button_write_off_shop);
        ListView actList = acts.findViewById(R.id.list);
        await(() -> rows(actList, WriteOffAct.class).size() == 1);
        filter(acts, () -> {
            acts.findViewById(R.id.edit_filter_status).performClick();
            ListView states = ShadowDialog.getLatestDialog().findViewById(R.id.list);
            // Positions are WriteOffActState ordinals, so the dialog must list the states in
            // declaration order; these two taps change which states are asked for.
            states.performItemClick(null, WriteOffAct.WriteOffActState.WAIT_UTM_ANSWER.ordinal(), 0);
            states.performItemClick(null, WriteOffAct.WriteOffActState.ACCEPTED.ordinal(), 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        });
        await(() -> rows(actList, WriteOffAct.class).isEmpty());
    }

    @Test
    public void writeOffButtonOfDocumentsMenuLeadsToBothActLists() throws Exception {
        Activity writeOffs = alcohol(R.id.button_egais_documents, R.id.button_write_off);
        // Class names are compared as strings because those activity classes are not imported
        // here.
        assertEquals("EgaisActWriteOffListActivity", open(writeOffs, R.id.button_write_off).getClass().getSimpleName());
        assertEquals("EgaisActWriteOffShopListActivity", open(writeOffs, R.id.button_write_off_shop).getClass().getSimpleName());
    }

    @Test
    public void alcoCodesAreEditedAndReturned() throws Exception {
        ActivityController<EditCommodityActivity> edit = Nav.click(Nav.click(Nav.click(main, R.id.button_commodities_operations,
                CommoditiesOperationsActivity.class), R.id.button_database, BalanceDatabaseActivity.class), R.id.button_create, EditCommodityActivity.class);
        edit.get().findViewById(R.id.edit_type).performClick();
        AlcoholJobsTest.pick(edit.get().getString(R.string.commodity_type_e_alcohol_not_marked));
        // a tap on the alcocodes field (away from its clear button) opens their editor
        View codes = edit.get().findViewById(R.id.edit_egais_alco_code);
        // Raw down and up events at (5, 5), 10 ms apart, go through the field's touch handling at
        // a point near its left edge, which performClick would bypass.
        codes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        codes.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // Pending main-looper work runs before the editor activity is looked up.
        Nav.idle();
        EditEgaisAlcoCodesActivity screen = Nav.open(edit, EditEgaisAlcoCodesActivity.class).get();
        EditText code = screen.findViewById(R.id.edit_new_egais_alco_code);

        code.setText("0000000000000000001");
        screen.findViewById(R.id.button_add_new_egais_alco_code).performClick();
        code.setText("0000000000000000001");
        screen.findViewById(R.id.button_add_new_egais_alco_code).performClick();
        // A duplicate code is refused and left in the field, while an accepted code clears it.
        assertEquals("a code already listed is refused", "0000000000000000001", code.getText().toString());
        code.setText("0000000000000000002");
        screen.findViewById(R.id.button_add_new_egais_alco_code).performClick();
        assertEquals("", code.getText().toString());

        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The codes come back in the order they were added, under the extra outEgaisAlcoCodes.
        assertArrayEquals(new String[]{"0000000000000000001", "0000000000000000002"},
                shadowOf(screen).getResultIntent().getStringArrayExtra("outEgaisAlcoCodes"));
    }
}
