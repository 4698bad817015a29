/*
 * Counts one commodity through the inventory screens and checks the closed inventory in four
 * places: the stored quantity, the result screen's row, the XML export and the documents journal.
 * The screen is set to 800 by 1280 dp through the class's qualifiers. The count screen is started
 * from the inventories list and must finish before going back to the list, whose only document
 * then opens the result screen.
 */
package ru.obvonex.tabletpos.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.InventoriesListActivity;
import ru.obvonex.tabletpos.ui.activities.InventoryActivity;
import ru.obvonex.tabletpos.ui.activities.InventoryResultActivity;
import ru.obvonex.tabletpos.ui.screen.CommoditiesOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.ViewDocumentActivity;

/** An inventory is counted and closed; the count becomes the balance, the result shows the difference and exports it; it opens from the documents journal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class InventoryJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /**
     * Reads the text of a TextView inside a row built by an adapter.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void countedInventoryBecomesTheBalance() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        // The commodity has code 9 and no quantity set, so its book balance before the count is 0.
        Nav.commodity("9", "Чай", "80.00");
        ActivityController<CommoditiesOperationsActivity> ops = Nav.click(menu, R.id.button_commodities_operations, CommoditiesOperationsActivity.class);
        ActivityController<InventoriesListActivity> list = Nav.click(ops, R.id.button_inventory, InventoriesListActivity.class);
        ActivityController<InventoryActivity> count = Nav.click(list, R.id.button_create, InventoryActivity.class);
        Nav.settle(1500);
        // Row 0 is picked, the quantity field focused and "4" typed, then enter is sent and the
        // count started; the yes answer confirms closing.
        Nav.pick(count, 0);
        Nav.focus(count, R.id.edit_quantity);
        Nav.type(count.get(), "4");
        Nav.enterAndStart(count);
        Nav.answer(R.id.button_yes);
        // The wait ends once the count screen is finishing, which the next line asserts.
        Nav.awaitFinish(count.get());
        assertTrue(count.get().isFinishing());
        // Closing made the counted 4 the stored quantity.
        assertEquals(0, new BigDecimal("4").compareTo(CommodityManager.findByCode("9", false).getQuantity()));

        Nav.back(count, list);
        ListView documents = (ListView) list.get().findViewById(R.id.list);
        // Header and footer rows are subtracted, so one inventory document remains.
        assertEquals(1, documents.getCount() - documents.getFooterViewsCount() - documents.getHeaderViewsCount());
        // The item click passes the adapter's id for row 0, as a real tap would.
        documents.performItemClick(documents.getChildAt(0), 0, documents.getAdapter().getItemId(0));
        Nav.idle();
        ActivityController<InventoryResultActivity> result = Nav.open(list, InventoryResultActivity.class);
        ListView rows = (ListView) result.get().findViewById(R.id.list);
        // The result shows the count against the book balance of 0: a difference of +4.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("0", text(row, R.id.balance_quantity));
        assertEquals("4", text(row, R.id.quantity));
        assertEquals("+4", text(row, R.id.div));
        // The export (XML) has the row with book quantity, count and difference.
        String cells = StringEscapeUtils.unescapeXml(Nav.exported(result.get())).replaceAll("(<[^>]+>)+", "|");
        assertTrue(cells, cells.contains("|9|Чай|") && cells.contains("|0|4|+4|"));
        // The main menu is resumed before the journal is opened from it.
        menu.resume();
        ActivityController<ViewDocumentActivity> view = Nav.openInJournal(menu, DocType.INVENTORY);
        // The inventory opens from the documents journal with its counted row.
        assertTrue(Nav.rows(view.get()), Nav.rows(view.get()).contains("|9|-|4|"));
    }
}
