/*
 * A Robolectric test walks one incoming waybill through the app's screens against a UTM server
 * started for the test. It places the waybill under a unique identity and goes from the main menu
 * to the accept list. It opens that waybill and accepts it, then checks the WayBillAct_v3 XML
 * posted to the UTM. It then opens the related-documents and status-history screens by the
 * waybill's database id, and last reopens the row to see it answered. The UTM server is stopped in
 * finally, so a failing assertion does not leave it running.
 */
package ru.obvonex.tabletpos.alcohol.ttn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.obvonex.tabletpos.alcohol.run.AlcoholJobsTest.await;
import static ru.obvonex.tabletpos.alcohol.run.AlcoholJobsTest.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.alcohol.run.AlcoholJobsTest;
import ru.obvonex.tabletpos.ui.activities.EgaisEditTtnActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisTtnRelatedDocumentsActivity;
import ru.obvonex.tabletpos.ui.activities.EgaisTtnStatusHistoryActivity;
import utm.UtmServer;

/**
 * From the program's start: the supplier's waybill at the UTM is fetched by the sync of the
 * accept list, listed, opened on the waybill screen by its row; "accept" and "yes" send the act of
 * acceptance under the reg id the UTM's registration gave it.
 */
@RunWith(RobolectricTestRunner.class)
public class EgaisEditTtnScreenTest {

    /**
     * Runs once for the whole class, before any test reaches the main menu through StartChain.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void incomingWaybillIsAcceptedOnItsScreen() throws Exception {
        // The activity behind the returned controller is the start of every navigation chain
        // below.
        Activity menu = StartChain.toMainMenu().get();
        UtmServer utm = AlcoholJobsTest.useUtm();
        try {
            // The nanoTime suffix, for example "w-123456789", keeps the identity unique per run,
            // so the lookups by identity below match only this waybill.
            String identity = "w-" + System.nanoTime();
            EgaisEditTtnJobTest.putWaybill(menu, utm, identity);
            // Each open starts from the activity the previous one returned: main menu, alcohol
            // operations, EGAIS documents, then the accept list.
            Activity list = open(open(open(menu, R.id.button_alcohol_operations), R.id.button_egais_documents), R.id.button_accept);
            // The row is chosen by the predicate on the identity, not by its position in the list.
            Activity screen = EgaisEditTtnJobTest.openWaybill(list, w -> identity.equals(w.getIdentity()));
            // The database id keys both intents built below, which open the related documents and
            // the status history.
            long ttnId = EgaisEditTtnJobTest.findWaybill(identity).getId();
            // The reg id is read before accepting, because the posted act must carry it.
            String wbRegId = EgaisEditTtnJobTest.findWaybill(identity).getWbRegId();
            // The buttons are still shown while the waybill has no answer; the last part of the
            // test checks that they are gone.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.button_layout).getVisibility());
            EgaisEditTtnJobTest.answer(screen, R.id.button_accept, null);

            // The text comes from resources, so the wait matches whatever the current locale
            // shows.
            AlcoholJobsTest.awaitText(screen.getString(R.string.egais_edit_ttn_f_send_successfully));
            assertTrue(utm.postedTypes().contains("WayBillAct_v3"));
            // Only the first posted WayBillAct_v3 is inspected; passing act as the message prints
            // the XML if the check fails.
            String act = utm.postedXml("WayBillAct_v3").get(0);
            assertTrue(act, act.contains(wbRegId));
            assertTrue(act, act.contains("Accepted"));

            // The waybill's related documents: the waybill itself and its form-B registration at least.
            final EgaisTtnRelatedDocumentsActivity related = StartChain.launch(
                    EgaisTtnRelatedDocumentsActivity.class,
                    EgaisTtnRelatedDocumentsActivity.companion.putTtnId(
                            new Intent(RuntimeEnvironment.getApplication(), EgaisTtnRelatedDocumentsActivity.class), ttnId)).get();
            // The adapter can still be null while the screen loads, so the wait below checks for
            // null before counting.
            final ListView documents = (ListView) related.findViewById(R.id.list);
            // ">= 2" passes when other documents are listed beside the waybill and its
            // registration.
            await(() -> documents.getAdapter() != null && documents.getAdapter().getCount() >= 2);
            final EgaisTtnStatusHistoryActivity history = StartChain.launch(
                    EgaisTtnStatusHistoryActivity.class,
                    EgaisTtnStatusHistoryActivity.companion.putTtnId(
                            new Intent(RuntimeEnvironment.getApplication(), EgaisTtnStatusHistoryActivity.class), ttnId)).get();
            // sent, then accepted by the UTM's ticket
            final ListView states = (ListView) history.findViewById(R.id.list);
            // Exactly two states are required, so a repeated or extra state fails the wait.
            await(() -> states.getAdapter() != null && states.getAdapter().getCount() == 2);
            // answered, the waybill reopened from the list offers no accept or reject
            ListView rows = list.findViewById(R.id.list);
            // Row 0 of the earlier accept list is clicked, which assumes this waybill is listed
            // first.
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
            // The click only records the intent; it is launched by hand to get the reopened
            // screen.
            Activity answered = StartChain.launch(EgaisEditTtnActivity.class, shadowOf(list).getNextStartedActivity()).get();
            // Waits until the state row is shown, so the button checks below run on the loaded,
            // answered waybill.
            await(() -> answered.findViewById(R.id.ttn_state_row).isShown());
            assertFalse(answered.findViewById(R.id.button_accept).isShown() || answered.findViewById(R.id.button_reject).isShown());
            // fully accepted, it still lists its position with the waybill's quantity
            ListView positions = answered.findViewById(R.id.list);
            await(() -> positions.getAdapter() != null && positions.getAdapter().getCount() == 1);
            // The total is compared as the text the screen shows, not as a number.
            assertEquals("6", ((TextView) answered.findViewById(R.id.total_quantity)).getText().toString());
        } finally {
            // Runs even when an assertion fails.
            utm.stop();
        }
    }
}
