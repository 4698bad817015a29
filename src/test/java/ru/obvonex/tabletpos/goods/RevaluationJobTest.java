/*
 * Accepts a commodity that carries a 25% margin rate, takes the revaluation offered after the
 * accept, and follows its result through the revaluation journal, the documents journal, the
 * commodity's card and a sale screen. Screen steps go through the Nav helpers, and the sale part
 * goes through Screens and SellJobTest; each back hands the finished screen's result to the one
 * beneath it. The new price and the margin rate are read straight from CommodityManager rather
 * than from any screen.
 */
package ru.obvonex.tabletpos.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.MarginRateService;
import ru.obvonex.tabletpos.engine.catalog.RoundType;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.selling.Screens;
import ru.obvonex.tabletpos.selling.SellJobTest;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.AcceptActivity;
import ru.obvonex.tabletpos.ui.activities.AcceptAndRevaluationActivity;
import ru.obvonex.tabletpos.ui.activities.AcceptConfirmationActivity;
import ru.obvonex.tabletpos.ui.activities.BalanceDatabaseActivity;
import ru.obvonex.tabletpos.ui.activities.EditRevaluationDocumentActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.RevaluationDocumentsJournalActivity;
import ru.obvonex.tabletpos.ui.activities.ViewCommodityActivity;
import ru.obvonex.tabletpos.ui.screen.CommoditiesOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.ViewDocumentActivity;

/** A revaluation is made from the accept document (the new price offered by the margin rate), listed in the revaluation journal and opened from the documents journal; the revalued commodity keeps its unit: its card opens and it is picked for a sale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class RevaluationJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Sign-in runs once for the class, before toMainMenu in the test.
        StartChain.startSignIn();
    }

    @Test
    public void acceptIsRevaluedAndListedInTheJournal() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        // A margin rate of 25%, rounded half up to whole roubles.
        Nav.commodity("8", "Сыр", "45.00", MarginRateService.getInstance().create("25", new BigDecimal("25"), RoundType.ROUND_HALF_UP, BigDecimal.ONE));
        ActivityController<CommoditiesOperationsActivity> ops = Nav.click(menu, R.id.button_commodities_operations, CommoditiesOperationsActivity.class);
        ActivityController<AcceptAndRevaluationActivity> hub = Nav.click(ops, R.id.button_accept_and_revaluation, AcceptAndRevaluationActivity.class);
        ActivityController<AcceptActivity> accept = Nav.click(hub, R.id.button_accept, AcceptActivity.class);
        // Accepts 10 at price 30.00; that accept price is what the margin rate is applied to
        // below.
        ActivityController<AcceptConfirmationActivity> confirm = Nav.accept(accept);
        // The accept offers a revaluation of its goods.
        Nav.answer(R.id.button_yes);
        // Answering yes makes the confirmation screen start the revaluation editor, so it is
        // opened from confirm.
        ActivityController<EditRevaluationDocumentActivity> revalue = Nav.open(confirm, EditRevaluationDocumentActivity.class);
        ListView rows = (ListView) revalue.get().findViewById(R.id.list);
        // The editor holds one row, for the single accepted commodity.
        assertEquals(1, rows.getAdapter().getCount());
        // Clicking the row shows a dialog holding the offered new price.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Nav.idle();
        // The offered price is the accept price 30.00 plus 25%, 37.50, rounded half up to 38.00.
        EditText price = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_new_price);
        assertEquals("38.00", price.getText().toString());
        // The offer is overwritten, so a stored price of 49.90 shows that the typed value is saved
        // instead of the 38.00 offer or the original 45.00.
        price.setText("49.90");
        Nav.answer(R.id.button_ok);
        // The dialog's OK only sets the row; the document's own OK button saves the revaluation.
        revalue.get().findViewById(R.id.button_ok).performClick();
        Nav.idle();
        assertEquals(0, new BigDecimal("49.90").compareTo(CommodityManager.findByCode("8", false).getPrice()));

        Nav.back(confirm, accept);
        Nav.back(accept, hub);
        ActivityController<RevaluationDocumentsJournalActivity> journal =
                Nav.click(hub, R.id.button_revaluation_journal, RevaluationDocumentsJournalActivity.class);
        ListView documents = (ListView) journal.get().findViewById(R.id.list);
        // Header and footer views are subtracted so that only document rows are counted.
        assertEquals(1, documents.getCount() - documents.getFooterViewsCount() - documents.getHeaderViewsCount());
        // menu was paused under ops; openInJournal needs it resumed to start the reports screen.
        menu.resume();
        // Opens the first journal row whose type text equals DocType.REVALUATION.toString().
        ActivityController<ViewDocumentActivity> view = Nav.openInJournal(menu, DocType.REVALUATION);
        // The revaluation opens from the documents journal with its commodity.
        assertTrue(Nav.rows(view.get()), Nav.rows(view.get()).contains("Переоценка|") && Nav.rows(view.get()).contains("|8|-|1|"));

        // The revalued commodity keeps its unit and margin rate: its card opens, and it is picked on the sale screen.
        menu.resume();
        // The balance database is reached through a new operations screen opened from the main
        // menu.
        ActivityController<BalanceDatabaseActivity> db = Nav.click(Nav.click(menu, R.id.button_commodities_operations, CommoditiesOperationsActivity.class), R.id.button_database, BalanceDatabaseActivity.class);
        ListView goods = (ListView) db.get().findViewById(R.id.list);
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        ActivityController<ViewCommodityActivity> card = Nav.open(db, ViewCommodityActivity.class);
        // The card shows the accepted quantity of 10 in the unit шт.
        assertEquals("Остаток: 10 шт", ((TextView) card.get().findViewById(R.id.text_quantity)).getText().toString());
        ActivityController<EditSellReceiptActivity> sell = Screens.click(SellJobTest.openSession(), R.id.button_sell, EditSellReceiptActivity.class);
        SellJobTest.pick(sell, "8");
        // The position sold from code 8 keeps the unit шт after the revaluation.
        assertEquals("шт", Screens.session(sell.get()).getSellReceipt().getPosition(0).getMeasure().getName());
        // The margin rate created with code "25" is still attached after the revaluation.
        assertEquals("25", CommodityManager.findByCode("8", false).getMarginRate().getCode());
    }

}
