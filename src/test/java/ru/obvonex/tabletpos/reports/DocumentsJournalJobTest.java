/*
 * Makes an accept of goods through the stock screens and then finds it in the documents journal.
 * acceptOnScreens goes from the main menu through commodity operations to the accept screen,
 * confirms the accept, and returns screen by screen to the menu. ReportsJobTest also calls it to
 * make its documents. The test then opens the journal from the reports screen, expects exactly one
 * entry, and opens it to check the sum, the closed state and the number of document records.
 */
package ru.obvonex.tabletpos.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.activities.AcceptActivity;
import ru.obvonex.tabletpos.ui.activities.AcceptAndRevaluationActivity;
import ru.obvonex.tabletpos.ui.activities.AcceptConfirmationActivity;
import ru.obvonex.tabletpos.ui.screen.CommoditiesOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.DocumentsJournalActivity;
import ru.obvonex.tabletpos.ui.screen.ReportsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.ViewDocumentActivity;

/** The accept made on the screens is listed in the documents journal and opens with its sum. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class DocumentsJournalJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /** Accepts 10 x 30.00 through the screens and comes back to the main menu. */
    static void acceptOnScreens(ActivityController<StartActivity> menu) throws Exception {
        // Creates commodity "11", "Кофе", with the 45.00 sale price that the reports later use for
        // the stock value.
        Nav.commodity("11", "Кофе", "45.00");
        ActivityController<CommoditiesOperationsActivity> ops = Nav.click(menu, R.id.button_commodities_operations, CommoditiesOperationsActivity.class);
        ActivityController<AcceptAndRevaluationActivity> hub = Nav.click(ops, R.id.button_accept_and_revaluation, AcceptAndRevaluationActivity.class);
        ActivityController<AcceptActivity> accept = Nav.click(hub, R.id.button_accept, AcceptActivity.class);
        // Nav.accept makes the 10 x 30.00 accept on the accept screen and returns the confirmation
        // screen that follows.
        ActivityController<AcceptConfirmationActivity> confirm = Nav.accept(accept);
        Nav.answer(R.id.button_no);
        // Each screen is handed back to the one that opened it, in reverse order of opening, so
        // the main menu ends resumed and ready for the next step.
        Nav.back(confirm, accept);
        Nav.back(accept, hub);
        // The hub and the operations screen are finished explicitly before stepping back, so that
        // they leave the back stack.
        hub.get().finish();
        Nav.back(hub, ops);
        ops.get().finish();
        Nav.back(ops, menu);
    }

    @Test
    public void acceptIsListedAndOpened() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        acceptOnScreens(menu);
        ActivityController<ReportsActivity> reports = Nav.click(menu, R.id.button_reports, ReportsActivity.class);
        ActivityController<DocumentsJournalActivity> journal = Nav.click(reports, R.id.button_documents_journal, DocumentsJournalActivity.class);
        ListView list = (ListView) journal.get().findViewById(R.id.list);
        // The accept made just before is the only document in the journal.
        assertEquals(1, list.getAdapter().getCount());
        // The click passes the adapter's id for row 0, so the journal opens that document rather
        // than a fixed id.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Nav.idle();
        ActivityController<ViewDocumentActivity> view = Nav.open(journal, ViewDocumentActivity.class);
        // 10 units at 30.00 make the 300.00 sum.
        assertEquals("300.00", ((TextView) view.get().findViewById(R.id.head_text_summ)).getText().toString());
        assertTrue(((TextView) view.get().findViewById(R.id.head_text_state)).getText().toString().contains("Закрыт"));
        // The open record, the one position and the close record.
        assertEquals(3, ((ListView) view.get().findViewById(R.id.list)).getAdapter().getCount());
    }
}
