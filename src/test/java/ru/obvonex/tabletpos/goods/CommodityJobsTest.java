/*
 * Two tests walk the commodity screens from the main menu with the Nav helpers and check each step
 * both on screen and in the stored catalogue through CommodityManager. The first makes, views,
 * renames and deletes a commodity, makes and renames a group, then scans an unknown barcode into a
 * new commodity and finds it again by scanning and by search. The second switches the main
 * settings to landscape, opens a session and marks a commodity favourite with a long press on the
 * sale screen's goods grid, then filters the grid to favourites. Each screen change is an intent
 * Robolectric records; the Nav calls take it and bring up the next screen, so steps run strictly
 * in order.
 */
package ru.obvonex.tabletpos.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.selling.Screens;
import ru.obvonex.tabletpos.settings.SettingsScreens;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.activities.BalanceDatabaseActivity;
import ru.obvonex.tabletpos.ui.activities.EditCommodityActivity;
import ru.obvonex.tabletpos.ui.activities.EditCommodityGroupActivity;
import ru.obvonex.tabletpos.ui.activities.ViewCommodityActivity;
import ru.obvonex.tabletpos.ui.activities.ViewCommodityGroupActivity;
import ru.obvonex.tabletpos.ui.activities.settings.MainSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.adapter.commodity.CommodityAdapter;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.CommoditiesOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * From the main menu a commodity is added in the database screen, viewed, edited and deleted; a group
 * is made, viewed and renamed; a commodity made from an unknown barcode is found by barcode and by search.
 */
@RunWith(RobolectricTestRunner.class)
public class CommodityJobsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the class, before either test.
        StartChain.startSignIn();
    }

    /** Scans the code with the camera intent (volume-up key) on the screen. */
    private static void scan(ActivityController<?> screen, String code) {
        // The volume-up key is what makes the screen start the camera intent.
        screen.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // getNextStartedActivity takes the recorded camera intent off the shadow; it is null if
        // the key started nothing.
        Intent camera = shadowOf(screen.get()).getNextStartedActivity();
        // The reply comes back as a scanner would send it: RESULT_OK with the code in the
        // SCAN_RESULT extra; Nav.idle then lets the screen handle it before the caller goes on.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        Nav.idle();
    }

    @Test
    public void commoditiesAndGroupAreMadeFoundEditedAndDeleted() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ActivityController<CommoditiesOperationsActivity> ops = Nav.click(menu, R.id.button_commodities_operations, CommoditiesOperationsActivity.class);
        ActivityController<BalanceDatabaseActivity> db = Nav.click(ops, R.id.button_database, BalanceDatabaseActivity.class);
        // Each screen comes from clicking a button on the one before, so the chain menu,
        // operations, database, editor must run in this order.
        ActivityController<EditCommodityActivity> edit = Nav.click(db, R.id.button_create, EditCommodityActivity.class);
        ((EditText) edit.get().findViewById(R.id.edit_name)).setText("Молоко");
        ((EditText) edit.get().findViewById(R.id.edit_price)).setText("55.50");
        edit.get().findViewById(R.id.button_save).performClick();
        Nav.idle();
        // No barcodes: the screen asks before saving.
        Nav.answer(R.id.button_positive);
        // The first commodity made gets code "1"; the second argument is false for commodity
        // lookups here and true for the group lookups below.
        Commodity milk = CommodityManager.findByCode("1", false);
        assertEquals("Молоко", milk.getName());
        // compareTo is used because BigDecimal.equals also compares scale, so 55.50 and 55.5 would
        // not be equal.
        assertEquals(0, new BigDecimal("55.50").compareTo(milk.getPrice()));

        edit.get().onBackPressed();
        Nav.back(edit, db);
        ListView list = (ListView) db.get().findViewById(R.id.list);
        // Footer rows are not commodities, so they are left out of the count.
        assertEquals(1, list.getCount() - list.getFooterViewsCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<ViewCommodityActivity> view = Nav.open(db, ViewCommodityActivity.class);
        assertEquals("Молоко", ((TextView) view.get().findViewById(R.id.text_caption)).getText().toString());

        Nav.menu(view, R.id.action_edit);
        // The edit action on the view screen opens the editor already filled with the commodity's
        // name.
        ActivityController<EditCommodityActivity> change = Nav.open(view, EditCommodityActivity.class);
        assertEquals("Молоко", ((EditText) change.get().findViewById(R.id.edit_name)).getText().toString());
        ((EditText) change.get().findViewById(R.id.edit_name)).setText("Молоко 3.2%");
        change.get().findViewById(R.id.button_save).performClick();
        Nav.idle();
        Nav.answer(R.id.button_positive);
        // Back on the view screen, both the stored name and the caption must show the new name, so
        // the view refreshes on return.
        Nav.back(change, view);
        assertEquals("Молоко 3.2%", CommodityManager.findByCode("1", false).getName());
        assertEquals("Молоко 3.2%", ((TextView) view.get().findViewById(R.id.text_caption)).getText().toString());

        Nav.menu(view, R.id.action_commodity_delete);
        // Deleting asks for confirmation; after yes the lookup by code "1" gives null.
        Nav.answer(R.id.button_yes);
        assertNull(CommodityManager.findByCode("1", false));
        Nav.back(view, db);

        // A group is made, not without a name; an unknown barcode makes a commodity, found again by barcode and by search.
        ActivityController<EditCommodityGroupActivity> group = Nav.click(db, R.id.button_create_group, EditCommodityGroupActivity.class);
        // The group editor fills in a code by itself; it is read before saving so the group can be
        // looked up by it later.
        String groupCode = ((EditText) group.get().findViewById(R.id.edit_code)).getText().toString();
        group.get().findViewById(R.id.button_save).performClick();
        Nav.idle();
        // An empty name is refused.
        assertNull(CommodityManager.findByCode(groupCode, true));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) group.get().findViewById(R.id.edit_name)).setText("Напитки");
        group.get().findViewById(R.id.button_save).performClick();
        Nav.idle();
        // With a name the same save succeeds and the group is stored under the code read earlier.
        assertEquals("Напитки", CommodityManager.findByCode(groupCode, true).getName());
        group.get().onBackPressed();
        Nav.back(group, db);

        // In the hierarchy view the group's button opens it; it is renamed from its view.
        ((CheckBox) db.get().findViewById(R.id.checkBox_hierarchy)).setChecked(true);
        // The hierarchy checkbox only takes effect when apply is pressed.
        db.get().findViewById(R.id.button_apply).performClick();
        ListView tree = (ListView) db.get().findViewById(R.id.list);
        // The tree fills after apply returns, so the test waits until the adapter holds a row.
        Nav.until(() -> tree.getAdapter().getCount() > 0);
        // getView builds a fresh row for position 0, and the click goes to that row's action
        // button, which opens the group's view.
        tree.getAdapter().getView(0, null, tree).findViewById(R.id.button_action).performClick();
        ActivityController<ViewCommodityGroupActivity> groupView = Nav.open(db, ViewCommodityGroupActivity.class);
        assertEquals("Напитки", ((TextView) groupView.get().findViewById(R.id.text_caption)).getText().toString());
        Nav.menu(groupView, R.id.action_edit);
        ActivityController<EditCommodityGroupActivity> rename = Nav.open(groupView, EditCommodityGroupActivity.class);
        ((EditText) rename.get().findViewById(R.id.edit_name)).setText("Соки");
        rename.get().findViewById(R.id.button_save).performClick();
        Nav.idle();
        Nav.back(rename, groupView);
        assertEquals("Соки", ((TextView) groupView.get().findViewById(R.id.text_caption)).getText().toString());
        groupView.get().finish();
        // Finishing the group view and going back returns control to the database screen for the
        // barcode steps.
        Nav.back(groupView, db);
        ((CheckBox) db.get().findViewById(R.id.checkBox_hierarchy)).setChecked(false);
        // Apply again turns the hierarchy view back off before the scans.
        db.get().findViewById(R.id.button_apply).performClick();

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Robolectric's camera shadow is given one back-facing camera at index 0 before the first
        // scan.
        ShadowCamera.addCameraInfo(0, back);
        scan(db, "4601234567893");
        // An unknown code leads to a question; button_new opens the editor for a new commodity.
        Nav.answer(R.id.button_new);
        ActivityController<EditCommodityActivity> juice = Nav.open(db, EditCommodityActivity.class);
        ((EditText) juice.get().findViewById(R.id.edit_name)).setText("Сок");
        ((EditText) juice.get().findViewById(R.id.edit_price)).setText("70.00");
        juice.get().findViewById(R.id.button_save).performClick();
        Nav.idle();
        // The scanned code is stored as an attribute value of the new commodity, so the lookup by
        // that value finds it.
        assertEquals("Сок", CommodityManager.findByAttributeValue("4601234567893").get(0).getName());
        juice.get().onBackPressed();
        Nav.back(juice, db);

        // Scanned again, the commodity is found and opens in the editor.
        scan(db, "4601234567893");
        ActivityController<EditCommodityActivity> found = Nav.open(db, EditCommodityActivity.class);
        assertEquals("Сок", ((EditText) found.get().findViewById(R.id.edit_name)).getText().toString());
        found.get().finish();
        Nav.back(found, db);

        ((EditText) db.get().findViewById(R.id.edit_search)).setText("Сок");
        db.get().findViewById(R.id.button_apply).performClick();
        ListView rows = (ListView) db.get().findViewById(R.id.list);
        // The search result also fills after apply, so the test waits until exactly one non-footer
        // row remains.
        Nav.until(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == 1);
        assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        // The adapter's items are Commodity objects, so the row's name is read from the item
        // itself.
        assertEquals("Сок", ((Commodity) rows.getAdapter().getItem(0)).getName());
    }

    /**
     * In landscape («Ориентация экрана» in the main settings): the sale screen shows the goods grid beside
     * the receipt; a long press marks a commodity a favourite, which the favourites then list.
     */
    @Test
    public void favouriteMarkedOnTheLandscapeSaleScreen() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ActivityController<SettingsActivity> settings = Nav.click(menu, R.id.button_settings, SettingsActivity.class);
        ActivityController<MainSettingsActivity> main = SettingsScreens.item(settings, R.string.settings_a_item_main, MainSettingsActivity.class);
        // The click on the orientation row switches it to landscape, which the sale screen reports
        // below.
        main.get().findViewById(R.id.screen_rotation).findViewById(R.id.root).performClick();
        Nav.idle();
        // The settings screen is paused, not finished, while two commodities are added under codes
        // f1 and f2.
        main.pause();
        Screens.commodity("f1", "Сыр", "9.00", "10");
        Screens.commodity("f2", "Масло", "9.00", "10");
        menu.resume();
        ActivityController<CashOperationsActivity> ops = Nav.click(menu, R.id.button_cash_operations, CashOperationsActivity.class);
        // A session is opened first; the sale button is pressed after it.
        ops.get().findViewById(R.id.button_open_session).performClick();
        Nav.idle();
        ActivityController<EditSellReceiptActivity> sell = Nav.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        assertEquals(ScreenOrientation.LANDSCAPE, sell.get().getCurrentOrientation());
        GridView grid = (GridView) sell.get().findViewById(R.id.commodity_grid);
        int cheese = 0;
        while (!"f1".equals(((CommodityAdapter.CommodityItem) grid.getAdapter().getItem(cheese)).getCode())) cheese++;
        // A view built fresh by the adapter shows the item's state: before the long press the
        // favourite mark is hidden.
        assertEquals(View.GONE, grid.getAdapter().getView(cheese, null, grid).findViewById(R.id.image_favorite).getVisibility());
        // The long-click listener is called directly with a null view; position and id are both
        // the found index.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, cheese, cheese);
        Nav.idle();
        assertEquals(View.VISIBLE, grid.getAdapter().getView(cheese, null, grid).findViewById(R.id.image_favorite).getVisibility());

        ((Toolbar) sell.get().findViewById(R.id.container_commodity_list).findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        // After the favourites action the grid holds only favourites: one item, and it is Сыр, not
        // Масло.
        Nav.idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Сыр", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.commodity_name)).getText().toString());
    }
}
