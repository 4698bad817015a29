package ru.obvonex.tabletpos.part4.ttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvonex.tabletpos.part4.run.AlcoholJobsTest.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.part4.run.AlcoholJobsTest;
import ru.obvonex.tabletpos.ui.activities.EgaisEditTtnActivity;
import utm.UtmServer;

/**
 * Job J1 from the program's start: the supplier's waybill at the UTM is fetched by the sync of the
 * accept list, listed, opened on the waybill screen by its row; "accept" and "yes" send the act of
 * acceptance under the reg id the UTM's registration gave it.
 */
@RunWith(RobolectricTestRunner.class)
public class EgaisEditTtnScreenTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void incomingWaybillIsAcceptedOnItsScreen() throws Exception {
        Activity menu = StartChain.toMainMenu().get();
        UtmServer utm = new UtmServer(EgaisEditTtnJobTest.FSRAR).start(0);
        try {
            AppSettings.getInstance().setFsrarId(EgaisEditTtnJobTest.FSRAR);
            AppSettings.getInstance().setTransportModuleHost("127.0.0.1");
            AppSettings.getInstance().setTransportModulePort(utm.getPort());
            AppSettings.getInstance().setLinkEgaisCommodity(false);
            String identity = "w-" + System.nanoTime();
            EgaisEditTtnJobTest.putWaybill(menu, utm, identity);

            // The waybill list syncs on refresh and lists the fetched waybill; its row opens the waybill screen.
            Activity waybills = AlcoholJobsTest.open(AlcoholJobsTest.open(AlcoholJobsTest.open(menu, R.id.button_alcohol_operations),
                    R.id.button_egais_documents), R.id.button_accept);
            shadowOf(waybills).clickMenuItem(R.id.action_refresh);
            final ListView rows = (ListView) waybills.findViewById(R.id.list);
            await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
            Intent open = shadowOf(waybills).getNextStartedActivity();
            long ttnId = open.getLongExtra("inTtnId", -1);
            String wbRegId = EgaisEditTtnJobTest.findWaybill(identity).getErrorText();
            assertEquals(ttnId, (long) EgaisEditTtnJobTest.findWaybill(identity).getId());
            final EgaisEditTtnActivity screen = StartChain.launch(EgaisEditTtnActivity.class, open).get();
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
            // sent, then accepted by the UTM's ticket
            final ListView states = (ListView) history.findViewById(R.id.list);
            await(() -> states.getAdapter() != null && states.getAdapter().getCount() == 2);
        } finally {
            utm.stop();
        }
    }
}
