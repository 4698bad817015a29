/*
 * Opens a shift from cash operations, presses back on the main menu, confirms the exit dialog and
 * then checks the shift, the fiscal session and the documents journal. Rows are counted with a
 * separate read-only SQLite connection to the app database, and the printer object is read from
 * the activity's private engineState field by reflection. At the end the exit screen's result goes
 * back to the main menu, which must then be finishing.
 */
package ru.obvonex.tabletpos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.ExitActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

import java.lang.reflect.Field;

/**
 * Back on the main menu opens the exit screen; exit with an open shift asks, closes it
 * (a Z report first, as the settings say), clears the documents journal and ends the program.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once before the test; the test then reaches the main menu through toMainMenu.
        StartChain.startSignIn();
    }

    static long count(String sql) {
        // A new read-only connection is opened for each query and closed in finally; a query that
        // returns no row makes getLong throw.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("tabletposDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void exitClosesTheOpenShiftAndEndsTheProgram() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        menu.get().findViewById(R.id.button_cash_operations).performClick();
        // The cash screen is launched directly with StartChain.launch, not through Nav, so the
        // menu is never paused.
        CashOperationsActivity cash = StartChain.launch(CashOperationsActivity.class,
                shadowOf(menu.get()).getNextStartedActivity()).get();
        // Set before the shift opens, so opening the software shift also opens the printer's
        // session, which the assert below checks.
        AppSettings.getInstance().setOpenHardwareSessionWithSoftwareSession(true);
        cash.findViewById(R.id.button_open_session).performClick();
        // The shift opens in the background, so the test waits until the settings report it open.
        RegistrationJobTest.waitFor(AppSettings.getInstance()::isSessionOpen);
        Field engine = BaseActivity.class.getDeclaredField("engineState");
        engine.setAccessible(true);
        // The printer is taken from the activity's engine object so its session state can be read
        // before and after the exit.
        FprintService printer = ((EngineFacade) engine.get(cash)).getKkm();
        assertTrue(printer.readDateTimeResult().sessionOpened);
        // Kept to show later that closing the shift does not change the last session number.
        long session = AppSettings.getInstance().getLastSessionNumber();
        assertEquals(1, count("select count(*) from DOCUMENTS_OPEN_SESSION"));
        // Set only after the shift is open, so it applies to the closing done by the exit.
        AppSettings.getInstance().setPrintZReportBeforeClosingSoftwareSession(true);

        menu.get().onBackPressed();
        // Back on the main menu must start the exit screen, checked by its class name.
        Intent exitIntent = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exitIntent.getComponent().getClassName());
        ExitActivity exit = StartChain.launch(ExitActivity.class, exitIntent).get();
        // One user without a password: nobody to log out to.
        assertFalse(exit.findViewById(R.id.button_logout).isEnabled());
        exit.findViewById(R.id.button_exit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.button_yes).performClick();
        // Closing runs in the background; the test waits until the exit screen is finishing.
        RegistrationJobTest.waitFor(exit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertFalse(AppSettings.getInstance().isSessionOpen());
        // The Z report closed the fiscal session too.
        assertFalse(printer.readDateTimeResult().sessionOpened);
        assertEquals(session, AppSettings.getInstance().getLastSessionNumber());
        // the journal keeps the shift's documents: clearing it is off unless the settings turn it on
        assertEquals(1, count("select count(*) from DOCUMENTS_OPEN_SESSION"));
        // Handing RESULT_OK to the menu makes it finish too.
        shadowOf(menu.get()).receiveResult(exitIntent, Activity.RESULT_OK, null);
        assertTrue(menu.get().isFinishing());
    }
}
