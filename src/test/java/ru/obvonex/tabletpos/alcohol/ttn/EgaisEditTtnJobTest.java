/*
 * Robolectric tests that start from the main menu and drive the alcohol accept list and the
 * waybill screen against a UtmServer. putWaybill loads a supplier's waybill XML into the server.
 * clickWaybill refreshes the list, waits for the matching row and returns the Intent its click
 * starts, and openWaybill launches that Intent and waits for the single position. answer presses a
 * screen button and confirms the dialog that follows, and sentAct waits for the result dialog
 * before reading the act the server received. Each test gets a fresh menu and server, and @After
 * stops the server unless the test has already cleared the field.
 */
package ru.obvonex.tabletpos.alcohol.ttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvonex.tabletpos.alcohol.run.AlcoholJobsTest.await;
import static ru.obvonex.tabletpos.alcohol.run.AlcoholJobsTest.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.dto.AddressDto;
import ru.obvonex.tabletpos.engine.egais.dto.ItemDto;
import ru.obvonex.tabletpos.engine.egais.dto.NameDto;
import ru.obvonex.tabletpos.engine.egais.dto.OrgInfoDto;
import ru.obvonex.tabletpos.engine.egais.dto.OwnedDocument;
import ru.obvonex.tabletpos.engine.egais.dto.ProductDto;
import ru.obvonex.tabletpos.engine.egais.dto.StringListDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransportDto;
import ru.obvonex.tabletpos.engine.egais.dto.TransportWaybillDocument;
import ru.obvonex.tabletpos.engine.egais.xml.DateParser;
import ru.obvonex.tabletpos.engine.egais2.AlcoholKind;
import ru.obvonex.tabletpos.engine.egais2.ApiVersion;
import ru.obvonex.tabletpos.engine.egais2.Client;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.egais2.PackingType;
import ru.obvonex.tabletpos.engine.egais2.WayBill;
import ru.obvonex.tabletpos.engine.egais2.WayBillDirection;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.alcohol.run.AlcoholJobsTest;
import ru.obvonex.tabletpos.ui.activities.EgaisEditTtnActivity;
import ru.obvonex.tabletpos.ui.dialog.AlertDialogFragment;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import utm.UtmServer;

/**
 * From the program's start: the supplier's waybill at the UTM is fetched by the accept list's
 * sync and opened by its row on the waybill screen, where it is accepted with differences or rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class EgaisEditTtnJobTest {
    /**
     * Taken from AlcoholJobsTest so that the waybill's consignee carries the same FSRAR id that
     * AlcoholJobsTest uses.
     */
    public static final String FSRAR = AlcoholJobsTest.FSRAR;
    public static final String SUPPLIER = "030000000777";
    public static final String ALC_CODE = "0000000000012345";
    /**
     * The only mark on the waybill's position; the accepted act must repeat it.
     */
    static final String MARK = "22N00001XYZ1234567890123456789012345678901234567890123456789012345678";

    private Activity menu;
    private UtmServer utm;

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Before
    public void start() throws Exception {
        // get() unwraps the started main menu activity from what StartChain returns.
        menu = StartChain.toMainMenu().get();
        utm = AlcoholJobsTest.useUtm();
    }

    @After
    public void stop() {
        // actIsNotKeptWhenTheUtmIsOutOfReach stops the server itself and sets the field to null,
        // so it is not stopped a second time here.
        if (utm != null) {
            utm.stop();
        }
    }

    /** The supplier puts its WayBill_v3 of 6 bottles of vodka (one of them marked) into the UTM, which registers it. */
    public static void putWaybill(Context context, UtmServer utm, String identity) throws Exception {
        // Both organisations share this one address.
        AddressDto address = new AddressDto("643", "77", null, "Москва", null, "Тверская", "1", null, null, "101000", "Москва, Тверская, 1");
        OrgInfoDto supplier = new OrgInfoDto(Client.ClientType.UL, null, SUPPLIER, "ООО Поставщик", "Поставщик", "7709876545", "770901001",
                null, null, address);
        OrgInfoDto shop = new OrgInfoDto(Client.ClientType.UL, null, FSRAR, "ООО Магазин", "Магазин", "7701234564", "770101001", null, null, address);
        Date now = new Date();
        // One position of 6 bottles priced 300.00; its ItemDto holds a single StringListDto whose
        // only entry is MARK.
        TransportWaybillDocument waybill = new TransportWaybillDocument(identity, new TransportWaybillDocument.TransportWaybillHeader(
                WayBillDirection.INVOICE_FROM_ME, PackingType.PACKED, "15", now, now, new TransportDto(
                "car", "ООО Перевозчик", "А001АА77", null, null, "Иванов", "Москва", "Москва", null, null), supplier, shop, null, null, null),
                Collections.singletonList(new TransportWaybillDocument.TransportWaybillPosition(
                        new ProductDto(PackingType.PACKED, null, AlcoholKind.AP, "Водка Тестовая 0,5 л", "Водка Тестовая", ALC_CODE, "0.500", "40.000",
                                supplier, null, "200"),
                        "1", new BigDecimal(6), new BigDecimal("300.00"), "П-1", "1", new NameDto("FA-0000000001"),
                        new ItemDto("FB-0000000001", null, Collections.singletonList(new StringListDto("1", Collections.singletonList(MARK)))), null)),
                ApiVersion.V3);
        // The XML is wrapped in an OwnedDocument owned by SUPPLIER before the server loads it.
        utm.load(new DateParser(context.getResources()).toXml(new OwnedDocument(SUPPLIER, waybill)));
    }

    public static WayBill findWaybill(String identity) {
        // Scans every stored waybill and returns the first one whose identity matches; the
        // AssertionError names the missing identity so the failing test shows it.
        for (WayBill stored : EngineProvider.getEngine().getPreferences().query(false).toList()) {
            if (identity.equals(stored.getIdentity())) {
                return stored;
            }
        }
        throw new AssertionError("no waybill " + identity);
    }

    /** The waybill list, refreshed (its sync fetches what the UTM holds), lists the waybill; its row opens the waybill screen. */
    public static Activity openWaybill(Activity list, Predicate<WayBill> which) throws Exception {
        // launch receives the Intent from the clicked row, so the screen opens with the extras the
        // list put there.
        Activity screen = StartChain.launch(EgaisEditTtnActivity.class, clickWaybill(list, which)).get();
        ListView positions = screen.findViewById(R.id.list);
        // Exactly one row is expected because putWaybill writes a single position.
        await(() -> positions.getAdapter() != null && positions.getAdapter().getCount() == 1);
        return screen;
    }

    /** Clicks the waybill's row on the refreshed list; returns the screen it starts. */
    private static Intent clickWaybill(Activity list, Predicate<WayBill> which) throws Exception {
        // The refresh item starts the sync that fetches what the server holds, so rows appear only
        // after it runs.
        shadowOf(list).clickMenuItem(R.id.action_refresh);
        ListView rows = list.findViewById(R.id.list);
        // A one-element array lets the lambda write the found index; -1 means not found yet, and
        // when several rows match, the last one wins.
        int[] row = {-1};
        await(() -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                if (rows.getAdapter().getItem(i) instanceof WayBill && which.test((WayBill) rows.getAdapter().getItem(i))) row[0] = i;
            }
            return row[0] >= 0;
        });
        // Passes the row's view, position and id, which is what the ListView's item-click listener
        // receives on a real tap.
        rows.performItemClick(rows.getAdapter().getView(row[0], null, rows), row[0], rows.getAdapter().getItemId(row[0]));
        // Under Robolectric the click only records the Intent; no screen exists until the caller
        // launches it.
        return shadowOf(list).getNextStartedActivity();
    }

    /** The supplier's waybill, fetched by the accept list's sync, opened on its screen. */
    public static Activity incomingWaybill(Activity menu, UtmServer utm, String identity) throws Exception {
        putWaybill(menu, utm, identity);
        // Menu path: alcohol operations, then EGAIS documents, then the accept list.
        return openWaybill(open(open(open(menu, R.id.button_alcohol_operations), R.id.button_egais_documents), R.id.button_accept),
                w -> identity.equals(w.getIdentity()));
    }

    /** Presses the button and answers the question it asks with yes, typing the comment where it asks for one. */
    public static void answer(Activity screen, int button, String comment) {
        screen.findViewById(button).performClick();
        // Assumes the newest dialog is the question raised by the click above.
        Dialog question = ShadowDialog.getLatestDialog();
        // A null comment leaves the field as the dialog filled it; the out-of-reach test uses
        // this.
        if (comment != null) {
            ((EditText) question.findViewById(R.id.edit_comment)).setText(comment);
        }
        question.findViewById(R.id.button_positive).performClick();
    }

    /** The act the screen sent, once the screen tells how the sending went. */
    private String sentAct(Activity screen) throws Exception {
        // An AlertDialogFragment on the screen signals that sending has finished, whether it
        // succeeded or failed; only then is the first posted WayBillAct_v3 read.
        await(() -> ((FragmentActivity) screen).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AlertDialogFragment));
        return utm.postedXml("WayBillAct_v3").get(0);
    }

    @Test
    public void incomingWaybillIsAcceptedWithDifferences() throws Exception {
        // nanoTime keeps the identity distinct from waybills stored by earlier tests, which
        // findWaybill would otherwise match.
        String identity = "w-" + System.nanoTime();
        Activity screen = incomingWaybill(menu, utm, identity);
        // Two bottles came broken: 4 are accepted.
        ListView positions = screen.findViewById(R.id.list);
        // Marks the first position as not correct; enterOne then types 4, so of the 6 delivered
        // bottles 4 go into the act as RealQuantity.
        positions.getAdapter().getView(0, null, positions).findViewById(R.id.button_not_correct).performClick();
        AlcoholJobsTest.enterOne("4");
        answer(screen, R.id.button_accept, "Бой при доставке");

        String act = sentAct(screen);
        // The registration id is read from the stored waybill, because the identity alone is not
        // what the act carries.
        assertTrue(act, act.contains(findWaybill(identity).getWbRegId()));
        assertTrue(act, act.contains(MARK));
        assertTrue(act, act.contains("Бой при доставке"));
        assertTrue(act, act.contains("<wa:RealQuantity>4</wa:RealQuantity>"));
    }

    /** A rejected waybill is answered with a rejecting act that names no positions. */
    @Test
    public void incomingWaybillIsRejected() throws Exception {
        Activity screen = incomingWaybill(menu, utm, "w-" + System.nanoTime());
        answer(screen, R.id.button_reject, "Не заказывали");

        String act = sentAct(screen);
        assertTrue(act, act.contains("Rejected"));
        assertTrue(act, act.contains("Не заказывали"));
        // A rejection lists no positions, so no quantity element may appear.
        assertTrue(act, !act.contains("RealQuantity"));
    }

    /** Left while it still loads, the waybill screen gets no late answer: nothing fails on the gone screen. */
    @Test
    public void waybillLeftWhileLoadingTakesNoLateAnswer() throws Exception {
        String identity = "w-" + System.nanoTime();
        putWaybill(menu, utm, identity);
        Activity list = open(open(open(menu, R.id.button_alcohol_operations), R.id.button_egais_documents), R.id.button_accept);
        Intent opened = clickWaybill(list, w -> identity.equals(w.getIdentity()));
        // The screen's load runs when the test says, and its answer then waits on the main thread.
        TestScheduler load = new TestScheduler();
        RxJavaHooks.setOnNewThreadScheduler(scheduler -> load);
        List<Throwable> failures = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // Uncaught failures are collected here instead of ending the run, so a crash on the
        // destroyed screen shows up in the assertion.
        Thread.currentThread().setUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
        try {
            ActivityController<EgaisEditTtnActivity> screen = StartChain.launch(EgaisEditTtnActivity.class, opened);
            load.triggerActions();
            // The screen is destroyed first; idling afterwards delivers the queued answer to the
            // screen that is already gone.
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Both hooks are restored even if the test fails, so later tests get real threads and
            // the usual handler.
            RxJavaHooks.setOnNewThreadScheduler(null);
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        // An empty list means the late answer raised nothing.
        assertEquals(Collections.emptyList(), failures);
    }

    /** With the UTM out of reach the act is not kept and the user sees the error. */
    @Test
    public void actIsNotKeptWhenTheUtmIsOutOfReach() throws Exception {
        String identity = "w-" + System.nanoTime();
        Activity screen = incomingWaybill(menu, utm, identity);
        // The server stops before the answer, so sending the act cannot reach it.
        utm.stop();
        utm = null;

        // Accepts without typing a comment.
        answer(screen, R.id.button_accept, null);
        await(() -> ((FragmentActivity) screen).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AlertDialogFragment));
        // Searching across every status finds no act for the waybill's registration id, so nothing
        // was stored for it.
        assertEquals(null, new EgaisDocumentActions(null).findBillAct(findWaybill(identity).getWbRegId(), ExchangeDocument.Status.values()));
    }
}
