/*
 * Checks that a sale left open on the receipt screen survives a rebuild of the application's
 * injection graph. A cash session is opened through SellJobTest, two goods are made with
 * Screens.commodity, and both go onto a receipt with one free-price position. The receipt screen
 * is then destroyed and Application.appComponent cleared by reflection before
 * StartChain.toMainMenu starts again. The restart must show an offer dialog whose restore button
 * leads back to the cash operations and the same receipt with its three rows.
 */
package ru.obvonex.tabletpos.start;

import android.app.Dialog;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.selling.Screens;
import ru.obvonex.tabletpos.selling.SellJobTest;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.activities.EditSellPositionActivity;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sale left open is kept across a restart and offered for resuming. */
@RunWith(RobolectricTestRunner.class)
public class RestoreSessionTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /** Two goods and a free-price position put into a sale on its screen are offered back after a restart. */
    @Test
    public void openSaleIsOfferedAfterRestart() throws Exception {
        ActivityController<CashOperationsActivity> ops = SellJobTest.openSession();
        Screens.commodity("r1", "Хлеб", "8.00", "10");
        Screens.commodity("r2", "Молоко", "9.00", "10");
        ActivityController<EditSellReceiptActivity> sell = Screens.click(ops, R.id.button_sell, EditSellReceiptActivity.class);
        SellJobTest.pick(sell, "r1");
        SellJobTest.pick(sell, "r2");
        ActivityController<EditSellPositionActivity> free = Screens.click(sell, R.id.button_add_free_position, EditSellPositionActivity.class);
        // The free position gets 5 typed into its price field, then function button 4 is tapped
        // before returning to the receipt.
        Nav.focus(free, R.id.edit_price);
        Nav.type(free.get(), "5");
        free.get().findViewById(R.id.button_function_4).performClick();
        Screens.back(free, sell);
        // Two picked goods plus the free position give three positions before the restart.
        assertEquals(3, Screens.session(sell.get()).getSellReceipt().getPositionCount());
        // Destroying the screen leaves the sale open and unfinished.
        sell.pause().stop().destroy();

        // A new process: the injection graph, and with it the session, is built again.
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The field is private, so it is cleared through the field helper; the next start then
        // builds the graph anew.
        field(Application.class, "appComponent").set(app, null);
        ActivityController<StartActivity> restarted = StartChain.toMainMenu();

        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        assertTrue(offer.findViewById(R.id.button_restore).isEnabled());
        offer.findViewById(R.id.button_restore).performClick();
        // Runs the work queued by the restore tap before the screens it started are opened.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<CashOperationsActivity> resumed = Screens.open(restarted, CashOperationsActivity.class);
        ActivityController<EditSellReceiptActivity> receipt = Screens.open(resumed, EditSellReceiptActivity.class);
        assertEquals(3, Screens.session(receipt.get()).getSellReceipt().getPositionCount());
        // The rows keep their order and prices (8.00, 9.00, then 5.00 for the free position with
        // an empty code), each with quantity 1.
        assertEquals("Код: r1|Хлеб|8.00 × 1|8.00|\nКод: r2|Молоко|9.00 × 1|9.00|\nКод: |Товар по свободной цене|5.00 × 1|5.00|\n\n", Nav.rows(receipt.get()));
    }

    /**
     * Finds a declared field of owner, private ones included, and makes it accessible; an absent
     * name throws NoSuchFieldException.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
