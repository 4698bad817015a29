package ru.obvonex.tabletpos.part6a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.activities.BalanceDatabaseActivity;
import ru.obvonex.tabletpos.ui.activities.EditCommodityActivity;
import ru.obvonex.tabletpos.ui.activities.ViewCommodityActivity;
import ru.obvonex.tabletpos.ui.screen.CommoditiesOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/** Job 33: from the main menu a commodity is added in the database screen, viewed, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CommodityJobsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void job33_commodityIsAddedEditedAndDeleted() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ActivityController<CommoditiesOperationsActivity> ops = Nav.click(menu, R.id.button_commodities_operations, CommoditiesOperationsActivity.class);
        ActivityController<BalanceDatabaseActivity> db = Nav.click(ops, R.id.button_database, BalanceDatabaseActivity.class);
        ActivityController<EditCommodityActivity> edit = Nav.click(db, R.id.button_create, EditCommodityActivity.class);
        ((EditText) edit.get().findViewById(R.id.edit_name)).setText("Молоко");
        ((EditText) edit.get().findViewById(R.id.edit_price)).setText("55.50");
        edit.get().findViewById(R.id.button_save).performClick();
        Nav.idle();
        // No barcodes: the screen asks before saving.
        Nav.answer(R.id.button_positive);
        Commodity milk = CommodityManager.findByCode("1", false);
        assertEquals("Молоко", milk.getBarcode());
        assertEquals(0, new BigDecimal("55.50").compareTo(milk.getQuantity()));

        edit.get().onBackPressed();
        Nav.back(edit, db);
        ListView list = (ListView) db.get().findViewById(R.id.list);
        assertEquals(1, list.getCount() - list.getFooterViewsCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<ViewCommodityActivity> view = Nav.open(db, ViewCommodityActivity.class);
        assertEquals("Молоко", ((TextView) view.get().findViewById(R.id.text_caption)).getText().toString());

        Nav.menu(view, R.id.action_edit);
        ActivityController<EditCommodityActivity> change = Nav.open(view, EditCommodityActivity.class);
        assertEquals("Молоко", ((EditText) change.get().findViewById(R.id.edit_name)).getText().toString());
        ((EditText) change.get().findViewById(R.id.edit_name)).setText("Молоко 3.2%");
        change.get().findViewById(R.id.button_save).performClick();
        Nav.idle();
        Nav.answer(R.id.button_positive);
        Nav.back(change, view);
        assertEquals("Молоко 3.2%", CommodityManager.findByCode("1", false).getBarcode());
        assertEquals("Молоко 3.2%", ((TextView) view.get().findViewById(R.id.text_caption)).getText().toString());

        Nav.menu(view, R.id.action_commodity_delete);
        Nav.answer(R.id.button_yes);
        assertNull(CommodityManager.findByCode("1", false));
    }
}
