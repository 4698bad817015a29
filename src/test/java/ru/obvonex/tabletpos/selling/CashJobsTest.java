/*
 * Drives the cash screens of a signed-in app under Robolectric. It covers opening and closing the
 * shift with the Z report the settings ask for, a Z report from the reports screen afterwards, and
 * a failed fiscal open on a remote driver that does not answer. It also covers a drawer opening
 * and a cash outcome on a live remote driver, and a cash income. Tests run in name order: both
 * sessionOpened tests first, then sessionStaysClosed, then theCashIncome before theDrawer.
 * Settings on the AppSettings singleton and the shift carry from each test into the next.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obvonex.drivers.fptr.FptrDriverServer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.screen.CashDrawerActivity;
import ru.obvonex.tabletpos.ui.screen.CashIncomeActivity;
import ru.obvonex.tabletpos.ui.screen.CashOutcomeActivity;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.CashReportsActivity;
import ru.obvonex.tabletpos.ui.screen.ReportsActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

import java.lang.reflect.Field;

/** The session opened and closed with the reports the settings ask for; cash income and outcome, the drawer. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // session tests first: a later test finds the shift left open by an earlier one
public class CashJobsTest {

    /**
     * Runs StartChain.startSignIn once for the whole class. Nothing is reset between tests, so
     * each test sees the shift and settings the earlier ones left.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /**
     * Reads BaseActivity's private engineState field by reflection and asks that EngineFacade
     * whether the shift is open. It reads live on each call, so it can serve as a repeated wait
     * condition. Renaming the field breaks the lookup only at run time, with NoSuchFieldException.
     */
    private static boolean sessionOpen(ActivityController<?> screen) throws Exception {
        Field f = BaseActivity.class.getDeclaredField("engineState");
        f.setAccessible(true);
        return ((EngineFacade) f.get(screen.get())).isSessionOpen();
    }

    @Test
    public void sessionOpenedAndClosedWithReports() throws Exception {
        ActivityController<CashOperationsActivity> ops = Screens.click(StartChain.toMainMenu(), R.id.button_cash_operations, CashOperationsActivity.class);
        // The three settings are set after the screen is built and stay on the singleton for later
        // tests. With them, the fiscal session opens with the shift, and closing prints a Z report
        // but no X report.
        AppSettings.getInstance().setOpenHardwareSessionWithSoftwareSession(true);
        AppSettings.getInstance().setPrintXReportBeforeClosingSoftwareSession(false);
        AppSettings.getInstance().setPrintZReportBeforeClosingSoftwareSession(true);
        ops.get().findViewById(R.id.button_open_session).performClick();
        // The open is checked through Screens.await with a condition rather than asserted straight
        // after the click.
        Screens.await(() -> sessionOpen(ops));

        ops.get().findViewById(R.id.button_close_session).performClick();
        Screens.idle();
        // Closing asks for confirmation, given with the yes button of the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        Screens.await(() -> !sessionOpen(ops));
        // The Z report is printed (the fiscal session was opened with the shift), the X report is not.
        StringBuilder reports = new StringBuilder();
        // Each REPORTS entry gets a trailing '|'. One Z entry gives exactly "Снят Z-отчёт|", while
        // an extra X entry would add a second segment and fail the comparison.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("REPORTS")) reports.append(item.msg).append('|');
        assertEquals("Снят Z-отчёт|", reports.toString());
    }

    /** After the shift's Z report, a Z report from the cash reports screen finds the fiscal session closed: nothing is printed or journaled. */
    @Test
    public void sessionOpenedAndClosedWithReports_zReportAfterwardsFindsItClosed() throws Exception {
        // Reaches the cash reports screen from the main menu through the reports screen. The shift
        // was closed by the test that runs just before this one.
        ActivityController<CashReportsActivity> reports = Screens.click(Screens.click(StartChain.toMainMenu(), R.id.button_reports, ReportsActivity.class), R.id.button_cash_reports, CashReportsActivity.class);
        reports.get().findViewById(R.id.button_z_report).performClick();
        Screens.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        // The expected error text comes from the string resources, so the check follows whatever
        // those resources hold.
        String closed = reports.get().getString(R.string.z_report_error_session_closed);
        Screens.await(() -> Screens.text(ShadowDialog.getLatestDialog()).contains(closed));
        // No REPORTS entry may equal the Z-report journal text. The entry itself is the failure
        // message, so a failure shows which line matched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("REPORTS"))
            assertFalse(item.msg, item.msg.equals(reports.get().getString(R.string.registered_event_zreport_text)));
    }

    /** With the fiscal session opened with the shift, a device that does not answer leaves the shift closed and its error shown. */
    @Test
    public void sessionStaysClosedWhenTheDeviceFailsToOpenIt() throws Exception {
        // A remote driver server is started and chosen, then closed at once, so the driver points
        // at a server that no longer answers.
        FptrDriverServer server = FptrDriverServer.start(0);
        RemoteFiscalSaleTest.chooseRemoteDriver(server);
        server.close();
        AppSettings.getInstance().setOpenHardwareSessionWithSoftwareSession(true);
        try {
            ActivityController<CashOperationsActivity> ops = Screens.click(StartChain.toMainMenu(), R.id.button_cash_operations, CashOperationsActivity.class);
            ops.get().findViewById(R.id.button_open_session).performClick();
            // Waits for either outcome, a shift that opened or the device error dialog, so the
            // assertions below decide which one happened.
            Screens.await(() -> sessionOpen(ops) || Screens.text(ShadowDialog.getLatestDialog()).contains("Ошибка ККТ"));
            assertFalse("the shift opened though the device failed", sessionOpen(ops));
            // The error text must be shown in full, including its code -21.
            assertTrue(Screens.text(ShadowDialog.getLatestDialog()).contains("Ошибка ККТ -21"));
        } finally {
            // The emulator, and the setting's default, for the tests that follow.
            AppSettings.getInstance().setOpenHardwareSessionWithSoftwareSession(false);
            // Runs even when an assertion fails, so the tests after this one start on the emulator
            // with the setting off.
            RemoteFiscalSaleTest.chooseEmulator();
        }
    }

    /**
     * The drawer of the printer on the remote driver opened; a cash outcome under the
     * default category, refused while its sum is empty.
     */
    @Test
    public void theDrawerIsOpenedAndCashOutcomeMade() throws Exception {
        // Unlike the failure test, this server stays open, so the commands the app sends are
        // recorded.
        FptrDriverServer server = FptrDriverServer.start(0);
        RemoteFiscalSaleTest.chooseRemoteDriver(server);
        ActivityController<CashDrawerActivity> drawer = Screens.click(SellJobTest.openSession(), R.id.button_cash_drawer, CashDrawerActivity.class);
        drawer.get().findViewById(R.id.button_open_cash_drawer).performClick();
        // The drawer opening is proved by the command the server received, "OpenDrawer {}".
        Screens.await(() -> RemoteFiscalSaleTest.commands().contains("OpenDrawer {}"));

        ActivityController<CashOutcomeActivity> outcome = Screens.click(drawer, R.id.button_cash_outcome, CashOutcomeActivity.class);
        ((EditText) outcome.get().findViewById(R.id.edit_partner_name)).setText("Поставщик");
        ((EditText) outcome.get().findViewById(R.id.edit_description)).setText("Оплата");
        // The category field starts out filled with the default expense category.
        assertEquals("Прочие расходы", ((EditText) outcome.get().findViewById(R.id.edit_payment_category)).getText().toString());
        // Records the highest document ID before saving. If it is unchanged afterwards, the
        // refused save wrote no document.
        String last = Screens.row("select max(ID) from DOCUMENTS");
        outcome.get().findViewById(R.id.button_function_4).performClick();
        Screens.idle();
        // Saving while the sum is still empty shows the zero-sum message.
        assertTrue(Screens.text(ShadowDialog.getLatestDialog()).contains("Сумма не может быть нулевой"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(last, Screens.row("select max(ID) from DOCUMENTS"));

        outcome.get().findViewById(R.id.edit_summ).requestFocus();
        // Typing 3, 0, 0 on the screen keypad into the focused sum field gives 300.
        for (int id : new int[]{R.id.button_digit_3, R.id.button_digit_0, R.id.button_digit_0})
            outcome.get().findViewById(id).performClick();
        outcome.get().findViewById(R.id.button_function_4).performClick();
        Screens.await(() -> outcome.get().isFinishing());
        // The 300 typed is stored as 30000 in both the document's CLOSE_SUMM and the transaction's
        // SUMM, with category 1 in the last column. Ordering by D.ID desc puts the newest document
        // first.
        assertEquals("CASH_OUTCOME|30000|Поставщик|Оплата|30000|1", Screens.row("select TYPE, CLOSE_SUMM, PARTNER_NAME, DESCRIPTION, O.SUMM, PAYMENT_CATEGORY_ID"
                + " from DOCUMENTS D join DOCUMENTS_CASH_OUTPUT using (ID) join TRANSACTIONS T on T.DOCUMENT_ID = D.ID join TRANSACTIONS_CASH_OUTCOME O on O.ID = T.ID order by D.ID desc"));
    }

    @Test
    public void theCashIncomeGoesIntoTheDrawer() throws Exception {
        ActivityController<CashOperationsActivity> ops = Screens.click(StartChain.toMainMenu(), R.id.button_cash_operations, CashOperationsActivity.class);
        // The shift is opened from the cash operations screen, and the drawer and income screens
        // are reached from there.
        ops.get().findViewById(R.id.button_open_session).performClick();
        Screens.idle();
        ActivityController<CashDrawerActivity> drawer = Screens.click(ops, R.id.button_cash_drawer, CashDrawerActivity.class);
        ActivityController<CashIncomeActivity> income = Screens.click(drawer, R.id.button_cash_income, CashIncomeActivity.class);
        ((EditText) income.get().findViewById(R.id.edit_partner_name)).setText("Банк");
        income.get().findViewById(R.id.edit_summ).requestFocus();
        for (int id : new int[]{R.id.button_digit_5, R.id.button_digit_0, R.id.button_digit_0})
            income.get().findViewById(id).performClick();
        Screens.idle();
        // Checks that the keypad typed 500 before any save is tried.
        assertEquals("500", ((EditText) income.get().findViewById(R.id.edit_summ)).getText().toString());
        String last = Screens.row("select max(ID) from DOCUMENTS");
        // Without a description the document is refused.
        income.get().findViewById(R.id.button_function_4).performClick();
        Screens.idle();
        // A refused save leaves the screen open, and leaves the highest document ID unchanged.
        assertFalse(income.get().isFinishing());
        assertEquals(last, Screens.row("select max(ID) from DOCUMENTS"));

        ((EditText) income.get().findViewById(R.id.edit_description)).setText("Размен");
        income.get().findViewById(R.id.button_function_4).performClick();
        // Waits a fixed 1500 ms for the save before checking that the screen is finishing.
        Screens.settle(1500);
        assertTrue(income.get().isFinishing());
        // The 500 typed is stored as 50000, the same hundredfold as the 300 in the outcome test.
        assertEquals("CASH_INCOME|50000|Банк|Размен", Screens.row("select TYPE, CLOSE_SUMM, PARTNER_NAME, DESCRIPTION from DOCUMENTS"
                + " join DOCUMENTS_CASH_INPUT using (ID) order by ID desc"));
    }
}
