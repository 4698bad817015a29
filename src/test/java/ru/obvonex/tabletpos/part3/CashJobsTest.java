package ru.obvonex.tabletpos.part3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.screen.CashDrawerActivity;
import ru.obvonex.tabletpos.ui.screen.CashIncomeActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;

/** Jobs 15 and 16: the session opened and closed with X and Z reports; cash income into the drawer. */
@RunWith(RobolectricTestRunner.class)
public class CashJobsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    private static boolean sessionOpen(ActivityController<?> screen) throws Exception {
        java.lang.reflect.Field f = ru.obvonex.tabletpos.ui.screen.base.BaseActivity.class.getDeclaredField("engineState");
        f.setAccessible(true);
        return ((ru.obvonex.tabletpos.engine.EngineFacade) f.get(screen.get())).isSessionOpen();
    }

    @Test
    public void job15_sessionOpenedAndClosedWithReports() throws Exception {
        ActivityController<CashOperationsActivity> ops = Screens.click(StartChain.toMainMenu(), R.id.button_cash_operations, CashOperationsActivity.class);
        AppSettings.getInstance().setPrintXReportBeforeClosingSoftwareSession(true);
        AppSettings.getInstance().setPrintZReportBeforeClosingSoftwareSession(true);
        ops.get().findViewById(R.id.button_open_session).performClick();
        Screens.idle();
        assertTrue(sessionOpen(ops));

        ops.get().findViewById(R.id.button_close_session).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        Screens.settle(1500);
        assertFalse(sessionOpen(ops));
    }

    @Test
    public void job16_cashIncomeIntoTheDrawer() throws Exception {
        ActivityController<CashOperationsActivity> ops = Screens.click(StartChain.toMainMenu(), R.id.button_cash_operations, CashOperationsActivity.class);
        ops.get().findViewById(R.id.button_open_session).performClick();
        Screens.idle();
        ActivityController<CashDrawerActivity> drawer = Screens.click(ops, R.id.button_cash_drawer, CashDrawerActivity.class);
        ActivityController<CashIncomeActivity> income = Screens.click(drawer, R.id.button_cash_income, CashIncomeActivity.class);
        ((EditText) income.get().findViewById(R.id.edit_partner_name)).setText("Банк");
        income.get().findViewById(R.id.edit_summ).requestFocus();
        for (int id : new int[]{R.id.button_digit_5, R.id.button_digit_0, R.id.button_digit_0})
            income.get().findViewById(id).performClick();
        Screens.idle();
        assertEquals("500", ((EditText) income.get().findViewById(R.id.edit_summ)).getText().toString());
        String last = Screens.row("select max(ID) from DOCUMENTS");
        // Without a description the document is refused.
        income.get().findViewById(R.id.button_function_4).performClick();
        Screens.idle();
        assertFalse(income.get().isFinishing());
        assertEquals(last, Screens.row("select max(ID) from DOCUMENTS"));

        ((EditText) income.get().findViewById(R.id.edit_description)).setText("Размен");
        income.get().findViewById(R.id.button_function_4).performClick();
        Screens.settle(1500);
        assertTrue(income.get().isFinishing());
        assertEquals("CASH_INCOME|50000|Банк|Размен", Screens.row("select TYPE, CLOSE_SUMM, PARTNER_NAME, DESCRIPTION from DOCUMENTS"
                + " join DOCUMENTS_CASH_INPUT using (ID) order by ID desc"));
    }
}
