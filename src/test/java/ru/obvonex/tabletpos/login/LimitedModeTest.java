/*
 * Walks the UI with no licence installed and checks how the limited mode shows. First it reads the
 * status dialog opened from the main menu, then the warning raised when the sell screen opens.
 * Navigation goes from the main menu to cash operations to sell. Each screen is launched through
 * StartChain.launch with the intent the previous screen started, and dialog texts are read with
 * the text helper from the dialog Robolectric recorded last.
 */
package ru.obvonex.tabletpos.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.activities.EditSellReceiptActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * With no licence the program runs limited; the status dialog says so, and the sell
 * screen warns that prices are limited.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitedModeTest {

    /**
     * Runs once for the class, so what StartChain.startSignIn sets up is shared by its tests.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /**
     * A dialog without a TextView under that id fails the test here.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutLicenceStatusAndSellScreenShowTheLimitedMode() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        menu.get().findViewById(R.id.button_status).performClick();
        // The status button opens a dialog, not an activity, so it is taken from ShadowDialog.
        Dialog state = ShadowDialog.getLatestDialog();
        assertEquals(menu.get().getString(R.string.dlg_state_license_not_found), text(state, R.id.text_license));
        assertEquals(menu.get().getString(R.string.dlg_state_license_demo), text(state, R.id.text_license_info));
        // Dismissed so that the later warning is not confused with this dialog.
        state.dismiss();

        menu.get().findViewById(R.id.button_cash_operations).performClick();
        CashOperationsActivity cash = StartChain.launch(CashOperationsActivity.class,
                shadowOf(menu.get()).getNextStartedActivity()).get();
        cash.findViewById(R.id.button_sell).performClick();
        EditSellReceiptActivity sell = StartChain.launch(EditSellReceiptActivity.class,
                shadowOf(cash).getNextStartedActivity()).get();
        // Draining the main looper runs whatever the sell screen posted, so a warning shown that
        // way is present before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(sell.getString(R.string.warning_demo_mode_limit_price), text(warning, R.id.tv_message));
    }
}
