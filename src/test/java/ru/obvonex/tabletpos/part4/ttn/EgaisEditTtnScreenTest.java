package ru.obvonex.tabletpos.part4.ttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.egais2.ExchangeDocument;
import ru.obvonex.tabletpos.engine.egais2.WayBill;
import ru.obvonex.tabletpos.engine.egais2.WayBillDirection;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.activities.EgaisEditTtnActivity;
import utm.UtmServer;

/**
 * Job J1 from the program's start: after the start chain, the waybill screen opened on an incoming
 * waybill (as its list row does, with "inTtnId") shows the position; "accept" and "yes" send the
 * act of acceptance to the UTM.
 */
@RunWith(RobolectricTestRunner.class)
public class EgaisEditTtnScreenTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void incomingWaybillIsAcceptedOnItsScreen() throws Exception {
        StartChain.toMainMenu();
        UtmServer utm = new UtmServer(EgaisEditTtnJobTest.FSRAR).start(0);
        try {
            AppSettings.getInstance().setFsrarId(EgaisEditTtnJobTest.FSRAR);
            AppSettings.getInstance().setTransportModuleHost("127.0.0.1");
            AppSettings.getInstance().setTransportModulePort(utm.getPort());
            AppSettings.getInstance().setLinkEgaisCommodity(false);
            String wbRegId = "TTN-" + System.nanoTime();
            long ttnId = EgaisEditTtnJobTest.storeWaybill(EngineProvider.getEngine(), wbRegId, ExchangeDocument.Direction.OUT,
                    WayBillDirection.INVOICE_TO_ME, WayBill.WayBillState.NEW);

            final EgaisEditTtnActivity screen = StartChain.launch(EgaisEditTtnActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), EgaisEditTtnActivity.class).putExtra("inTtnId", ttnId)).get();
            final ListView list = (ListView) screen.findViewById(R.id.list);
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            View accept = screen.findViewById(R.id.button_accept);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.button_layout).getVisibility());

            accept.performClick();
            Dialog question = ShadowDialog.getLatestDialog();
            assertTrue(question.isShowing());
            question.findViewById(R.id.button_positive).performClick();

            final String sent = screen.getString(R.string.egais_edit_ttn_f_send_successfully);
            await(() -> {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    java.util.ArrayList<View> found = new java.util.ArrayList<>();
                    dialog.getWindow().getDecorView().findViewsWithText(found, sent, View.FIND_VIEWS_WITH_TEXT);
                    if (!found.isEmpty()) {
                        return true;
                    }
                }
                return false;
            });
            assertTrue(utm.postedTypes().contains("WayBillAct_v3"));
            String act = utm.postedXml("WayBillAct_v3").get(0);
            assertTrue(act, act.contains(wbRegId));
            assertTrue(act, act.contains("Accepted"));

            // The waybill's related documents: the waybill itself and its form-B registration at least.
            final ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity related = StartChain.launch(
                    ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity.class,
                    ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity.companion.putTtnId(
                            new Intent(RuntimeEnvironment.getApplication(), ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity.class), ttnId)).get();
            final ListView documents = (ListView) related.findViewById(R.id.list);
            await(() -> documents.getAdapter() != null && documents.getAdapter().getCount() >= 2);
            final ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity history = StartChain.launch(
                    ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity.class,
                    ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity.companion.putTtnId(
                            new Intent(RuntimeEnvironment.getApplication(), ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity.class), ttnId)).get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!history.isFinishing());
        } finally {
            utm.stop();
        }
    }
}
