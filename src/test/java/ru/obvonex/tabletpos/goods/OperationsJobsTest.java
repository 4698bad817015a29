/*
 * Drives the goods screens end to end on a tablet-sized configuration through the Nav helpers,
 * which click a button, launch the screen it started with the caller paused under it, and later
 * hand a finished screen's result back so the lower screen resumes. The first test accepts,
 * returns and writes off one commodity, reads its catalogue balance straight from CommodityManager
 * after each document, then opens every entry in the documents journal. The second test checks
 * what scanning a second barcode does to an open accept line that has no price yet. Both tests
 * start from StartChain.toMainMenu after one sign-in per class.
 */
package ru.obvonex.tabletpos.goods;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.AcceptActivity;
import ru.obvonex.tabletpos.ui.activities.AcceptAndRevaluationActivity;
import ru.obvonex.tabletpos.ui.activities.AcceptConfirmationActivity;
import ru.obvonex.tabletpos.ui.activities.CommodityListActivity;
import ru.obvonex.tabletpos.ui.activities.EditRevaluationDocumentActivity;
import ru.obvonex.tabletpos.ui.activities.RevaluationDocumentsJournalActivity;
import ru.obvonex.tabletpos.ui.activities.ReturnActivity;
import ru.obvonex.tabletpos.ui.activities.WriteOffActivity;
import ru.obvonex.tabletpos.ui.screen.ReturnConfirmationActivity;
import ru.obvonex.tabletpos.ui.screen.WriteOffConfirmationActivity;
import ru.obvonex.tabletpos.ui.screen.CommoditiesOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.DocumentsJournalActivity;
import ru.obvonex.tabletpos.ui.screen.ReportsActivity;
import ru.obvonex.tabletpos.ui.screen.ViewDocumentActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/** Goods are accepted, returned and written off; the documents journal lists and opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class OperationsJobsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once before all tests of the class; each test still reaches the main menu itself.
        StartChain.startSignIn();
    }

    private static BigDecimal balance(String code) {
        // Comparisons against this value use compareTo, so a stored 10.00 still matches an
        // expected 10.
        return CommodityManager.findByCode(code, false).getQuantity();
    }

    @Test
    public void acceptReturnAndWriteOffMoveTheBalance() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        // Commodity 7 has no margin rate; Nav.accept below picks list row 0, which is expected to
        // be this commodity.
        Nav.commodity("7", "Хлеб", "45.00");
        ActivityController<CommoditiesOperationsActivity> ops = Nav.click(menu, R.id.button_commodities_operations, CommoditiesOperationsActivity.class);
        ActivityController<AcceptAndRevaluationActivity> hub = Nav.click(ops, R.id.button_accept_and_revaluation, AcceptAndRevaluationActivity.class);
        ActivityController<AcceptActivity> accept = Nav.click(hub, R.id.button_accept, AcceptActivity.class);
        // Enters 10 at price 30.00, starts the document and presses done on its confirmation
        // screen.
        ActivityController<AcceptConfirmationActivity> confirm = Nav.accept(accept);
        // A dialog follows the accepted document; here it is declined, while RevaluationJobTest
        // answers yes and gets the revaluation editor.
        Nav.answer(R.id.button_no);
        assertEquals(0, new BigDecimal("10").compareTo(balance("7")));
        assertEquals(0, new BigDecimal("30.00").compareTo(CommodityManager.findByCode("7", false).getCostPrice()));
        // accept and hub are finished by hand before each back, so ops ends up resumed and ready
        // to start the return.
        Nav.back(confirm, accept);
        accept.get().finish();
        Nav.back(accept, hub);
        hub.get().finish();
        Nav.back(hub, ops);

        ActivityController<ReturnActivity> ret = Nav.click(ops, R.id.button_return, ReturnActivity.class);
        Nav.pick(ret, 0);
        Nav.focus(ret, R.id.edit_quantity);
        Nav.type(ret.get(), "3");
        Nav.focus(ret, R.id.edit_price);
        Nav.type(ret.get(), "30");
        // Returns 3 at price 30, so the balance should fall from 10 to 7.
        Nav.enterAndStart(ret);
        ActivityController<ReturnConfirmationActivity> retConfirm = Nav.open(ret, ReturnConfirmationActivity.class);
        ((EditText) retConfirm.get().findViewById(R.id.counter_part_full_name)).setText("ООО Хлебозавод");
        ((EditText) retConfirm.get().findViewById(R.id.edit_description)).setText("брак");
        retConfirm.get().findViewById(R.id.button_done).performClick();
        Nav.idle();
        // As after the accept, a dialog follows done and is declined.
        Nav.answer(R.id.button_no);
        assertEquals(0, new BigDecimal("7").compareTo(balance("7")));
        Nav.back(retConfirm, ret);
        Nav.back(ret, ops);

        ActivityController<WriteOffActivity> off = Nav.click(ops, R.id.button_write_off, WriteOffActivity.class);
        Nav.pick(off, 0);
        Nav.focus(off, R.id.edit_quantity);
        Nav.type(off.get(), "2");
        // Only a quantity of 2 is typed here; no price is entered for the write-off.
        Nav.enterAndStart(off);
        ActivityController<WriteOffConfirmationActivity> offConfirm = Nav.open(off, WriteOffConfirmationActivity.class);
        // A write-off without a reason is refused.
        offConfirm.get().findViewById(R.id.button_done).performClick();
        Nav.idle();
        // The refused write-off leaves the balance at 7.
        assertEquals(0, new BigDecimal("7").compareTo(balance("7")));
        // The refusal's dialog is dismissed rather than answered, so the confirmation screen stays
        // open for the second try with a description.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) offConfirm.get().findViewById(R.id.edit_description)).setText("порча");
        offConfirm.get().findViewById(R.id.button_done).performClick();
        Nav.idle();
        Nav.answer(R.id.button_no);
        // The accepted write-off leaves 7 − 2 = 5.
        assertEquals(0, new BigDecimal("5").compareTo(balance("7")));

        // The documents journal lists the three documents; each opens with its one position.
        menu.resume();
        // menu was paused under ops by the first click and is resumed just above, so it can start
        // the reports screen.
        ActivityController<ReportsActivity> reports = Nav.click(menu, R.id.button_reports, ReportsActivity.class);
        ActivityController<DocumentsJournalActivity> journal = Nav.click(reports, R.id.button_documents_journal, DocumentsJournalActivity.class);
        ListView list = (ListView) journal.get().findViewById(R.id.list);
        Set<String> types = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row opens its document; back then resumes the journal before the next row is
            // clicked.
            list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
            Nav.idle();
            ActivityController<ViewDocumentActivity> view = Nav.open(journal, ViewDocumentActivity.class);
            // Every one of the three document views must show a list of exactly 3 rows.
            assertEquals(3, ((ListView) view.get().findViewById(R.id.list)).getAdapter().getCount());
            // The type text comes from a freshly built row view for index i, not from a child of
            // the list.
            types.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.type)).getText().toString());
            Nav.back(view, journal);
        }
        // Comparing sets ignores journal order; a type listed twice would shrink the set and fail
        // the check.
        assertEquals(new HashSet<>(Arrays.asList(DocType.ACCEPT.toString(), DocType.RETURN.toString(),
                DocType.WRITE_OFF.toString())), types);
    }

    /** A good scanned while the open line has no price yet keeps that line and asks for its price. */
    @Test
    public void aScanKeepsTheOpenLineWithoutPrice() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        for (String[] good : new String[][]{{"8", "Кефир", "4600000000084"}, {"9", "Сыр", "4600000000091"}}) {
            // Unlike Nav.commodity, each good gets a zero price and one barcode in the first
            // array, which the scans below look up.
            CommodityManager.insert(new Commodity(null, good[0], good[1], null, false, false, ItemLookup.findById(1L),
                    BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, null, null, null, -1, null,
                    CommodityType.NORMAL, null, null, null, false, "", ""), new String[]{good[2]}, new String[0], false);
        }
        ActivityController<CommoditiesOperationsActivity> ops = Nav.click(menu, R.id.button_commodities_operations, CommoditiesOperationsActivity.class);
        ActivityController<AcceptAndRevaluationActivity> hub = Nav.click(ops, R.id.button_accept_and_revaluation, AcceptAndRevaluationActivity.class);
        ActivityController<AcceptActivity> accept = Nav.click(hub, R.id.button_accept, AcceptActivity.class);
        // The first scan opens a line for Кефир, which has no price yet.
        Nav.scan(accept.get(), "4600000000084");
        Nav.focus(accept, R.id.edit_quantity);
        Nav.type(accept.get(), "3");
        // The second scan comes while that line still has a quantity of 3 but no price.
        Nav.scan(accept.get(), "4600000000091");
        // The caption still shows the first good, so the open line was kept rather than replaced
        // by Сыр.
        assertEquals("Кефир", ((TextView) accept.get().findViewById(R.id.text_caption)).getText().toString());
    }
}
