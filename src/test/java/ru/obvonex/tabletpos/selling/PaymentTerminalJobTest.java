/*
 * Drives main menu, cash operations, payment terminal and close session for two terminal models,
 * following each started intent and launching it through StartChain. For ICMP the test sets the
 * settings, builds the Arcus and PCL services itself and registers their binders, so the
 * interaction screen's bindService calls reach these instances; registration has to come before
 * the screen is launched. sessionClosedBy then pumps the main looper until the screen finishes and
 * checks its result. Services are destroyed at the end of each ICMP test. With the emulator model
 * no services are built and the close goes through the pay-system screen.
 */
package ru.obvonex.tabletpos.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alnolix.ips.arcus.ArcusService;
import com.alnolix.pclservice.PclService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.common.log.LogEntry;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.filter.DocumentListFilter;
import ru.obvonex.tabletpos.engine.payment.PaymentAuth;
import ru.obvonex.tabletpos.engine.payment.PaymentModel;
import ru.obvonex.tabletpos.engine.report.ReportParams;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.screen.CashOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.ICMPInteractionActivity;
import ru.obvonex.tabletpos.ui.screen.PaySystemInteractionActivity;
import ru.obvonex.tabletpos.ui.screen.PaymentTerminalActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * From the main menu, cash operations, payment terminal, close the terminal session with
 * the ICMP terminal selected: the app is the Arcus host on icmpArcusPort, the PCL service bridges
 * the terminal stand-in to it on loopback, the slip is printed and the close is journaled.
 * With a pay-system terminal selected instead (the app's emulator), the close goes through the pay-system
 * screen with one slip.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTerminalJobTest {

    /**
     * Runs the sign-in start chain once for the whole class, before any test opens the main menu.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /**
     * Clicks a button, checks that the intent it started names the expected activity, then
     * launches that activity from the same intent, so each screen runs with the extras its caller
     * set.
     */
    private static <T extends Activity> ActivityController<T> click(Activity from, int button, Class<T> next) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return StartChain.launch(next, intent);
    }

    /**
     * Sets the ICMP terminal in the settings and starts the Arcus service bound for it: Android runs the services
     * the screen starts and binds, here the test plays that part.
     */
    private static ArcusService arcusForTheTerminal() {
        // Settings go into the shared AppSettings instance before any screen opens; the Arcus
        // service is given the port from those same settings through EXTRA_PORT.
        AppSettings settings = AppSettings.getInstance();
        settings.setPaymentSystemModel(PaymentModel.ICMP);
        settings.setIcmpPaymentTerminalAddress("00:11:22:33:44:55");
        Application app = RuntimeEnvironment.getApplication();
        ArcusService arcus = Robolectric.buildService(ArcusService.class, new Intent()
                .putExtra(ArcusService.EXTRA_PORT, settings.getIcmpArcusPort())).create().startCommand(0, 1).get();
        // After this, a bindService for an ArcusService intent connects to this instance;
        // Robolectric would not start it otherwise.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ArcusService.class),
                new ComponentName(app, ArcusService.class), arcus.onBind(null));
        return arcus;
    }

    /** The terminal screen run until it returns; its answer is OK and for the session close. */
    private static PaymentAuth sessionClosedBy(Activity screen) throws InterruptedException {
        // Polls up to 300 times with a 50 ms sleep, about 15 s in all, idling the main looper each
        // round so callbacks posted by the service threads get to run.
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A missing "user_auth" extra would leave auth null and fail on the operType check below.
        PaymentAuth auth = shadowOf(screen).getResultIntent().getParcelableExtra("user_auth");
        assertEquals(5, auth.operType);
        return auth;
    }

    @Test
    public void closeTerminalSessionOverArcus() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ArcusService arcus = arcusForTheTerminal();
        Application app = RuntimeEnvironment.getApplication();
        // Built and registered like the Arcus service, before the ICMP screen is launched and
        // binds to it.
        PclService pcl = Robolectric.buildService(PclService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PclService.class),
                new ComponentName(app, PclService.class), pcl.onBind(null));

        CashOperationsActivity cash = click(menu.get(), R.id.button_cash_operations, CashOperationsActivity.class).get();
        PaymentTerminalActivity terminal = click(cash, R.id.button_payment_terminal_operations, PaymentTerminalActivity.class).get();
        ICMPInteractionActivity icmp = click(terminal, R.id.button_close_session, ICMPInteractionActivity.class).get();

        // responseCode is an Integer, so it is compared by equals with a boxed 0.
        assertEquals(Integer.valueOf(0), sessionClosedBy(icmp).responseCode);

        // The ICMP screen's result is handed to the terminal screen by hand, which then journals
        // the close; the journal is read newest first, so item 0 is that entry.
        shadowOf(terminal).receiveResult(new Intent(terminal, ICMPInteractionActivity.class), Activity.RESULT_OK, shadowOf(icmp).getResultIntent());
        Cursor2<LogEntry> journal = EventJournal.queryEvents(new ReportParams(), DocumentListFilter.SortMode.SORT_BY_DATE_DESC);
        try {
            assertEquals(terminal.getString(R.string.registered_event_payment_terminal_close_session),
                    journal.getItemAt(0).getDetails());
        } finally {
            // Closed in finally so the cursor is released even when the assertion fails.
            journal.close();
        }
        arcus.onDestroy();
        pcl.onDestroy();
    }

    @Test
    public void sessionIsClosedAgainAfterTheTerminalIsSwitchedOffAndOn() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ArcusService arcus = arcusForTheTerminal();
        Application app = RuntimeEnvironment.getApplication();
        CashOperationsActivity cash = click(menu.get(), R.id.button_cash_operations, CashOperationsActivity.class).get();
        PaymentTerminalActivity terminal = click(cash, R.id.button_payment_terminal_operations, PaymentTerminalActivity.class).get();

        // Declared outside the loop so the finally block can reach the last round's service and
        // screen.
        PclService pcl = null;
        ICMPInteractionActivity icmp = null;
        try {
            for (int round = 0; round < 2; round++) {
                // the terminal is switched off after the first close and on again before the second
                pcl = Robolectric.buildService(PclService.class).create().get();
                // Each round builds and binds a new PCL service, so the second close has to run
                // over a new connection after the first service was destroyed.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PclService.class),
                        new ComponentName(app, PclService.class), pcl.onBind(null));
                icmp = click(terminal, R.id.button_close_session, ICMPInteractionActivity.class).get();
                for (int i = 0; i < 300 && !icmp.isFinishing(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
                assertTrue(icmp.isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(icmp).getResultCode());
                // Destroying the PCL service drops the terminal link; the loop below waits up to
                // 100 × 50 ms, about 5 s, for the Arcus side to report it disconnected before the
                // next round.
                pcl.onDestroy();
                for (int i = 0; i < 100 && arcus.isTerminalConnected(); i++) {
                    Thread.sleep(50);
                }
            }
        } finally {
            // If a round ran out of time, the still-open screen is cancelled before the services
            // it uses are destroyed.
            if (icmp != null && !icmp.isFinishing()) icmp.findViewById(R.id.button_cancel).performClick();
            if (pcl != null) pcl.onDestroy();
            arcus.onDestroy();
        }
    }

    @Test
    public void closeTerminalSessionOnThePaySystemTerminal() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        // With the emulator model no Arcus or PCL service is built or bound.
        AppSettings.getInstance().setPaymentSystemModel(PaymentModel.EMULATOR);
        CashOperationsActivity cash = click(menu.get(), R.id.button_cash_operations, CashOperationsActivity.class).get();
        PaymentTerminalActivity terminal = click(cash, R.id.button_payment_terminal_operations, PaymentTerminalActivity.class).get();

        terminal.findViewById(R.id.button_close_session).performClick();
        Intent intent = shadowOf(terminal).getNextStartedActivity();
        // A null intent means the terminal screen started nothing on the click.
        assertNotNull("the close was refused", intent);
        assertEquals(PaySystemInteractionActivity.class.getName(), intent.getComponent().getClassName());
        // Defaults to 0 when the extra is absent, so a missing slip count fails the check.
        assertEquals(1, intent.getIntExtra("slip_count", 0));
        // The pay-system screen is launched from the captured intent and run through
        // sessionClosedBy, which also checks its result code and operation type.
        assertTrue(sessionClosedBy(StartChain.launch(PaySystemInteractionActivity.class, intent).get()).isSuccessful());
    }
}
