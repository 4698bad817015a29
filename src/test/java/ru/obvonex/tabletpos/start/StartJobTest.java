/*
 * Walks the first start by hand under Robolectric and checks the database file, the registration
 * step and the main menu. StartActivity is launched, and the intent it starts must name
 * InitializationActivity. That activity is run by StartChain.runUntilDone until it starts the
 * phone registration, whose OK result is delivered by hand. Resuming the start screen must then
 * show a logged-in session with every group button enabled and the external service button gone.
 */
package ru.obvonex.tabletpos.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.screen.EnterPhoneActivity;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start creates the database, logs the only user in and shows the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void firstStartCreatesDatabaseAndShowsMainMenuByRights() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        StartChain.grantLocation();
        // The database file must not exist yet, so the test relies on a fresh application.
        assertFalse(app.getDatabasePath("tabletposDB").exists());

        ActivityController<StartActivity> start = StartChain.launch(StartActivity.class, new Intent(app, StartActivity.class));
        Intent initIntent = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(InitializationActivity.class.getName(), initIntent.getComponent().getClassName());

        ActivityController<InitializationActivity> init = StartChain.launch(InitializationActivity.class, initIntent);
        // Runs the main looper for up to 60 seconds, answering shown dialogs with no, until
        // initialization starts its next screen or finishes.
        Intent registration = StartChain.runUntilDone(init.get(), 60000);
        assertTrue(app.getDatabasePath("tabletposDB").exists());
        // An unregistered device is sent to the phone registration, which answers the screen.
        assertEquals(EnterPhoneActivity.class.getName(), registration.getComponent().getClassName());
        // The registration result is handed back by hand, and initialization must then finish.
        shadowOf(init.get()).receiveResult(registration, Activity.RESULT_OK, null);
        assertTrue(init.get().isFinishing());

        // Pause and resume let the start screen notice that initialization ended and log its user
        // in.
        start.pause().resume();
        StartActivity menu = start.get();
        // A current session shows a user was logged in with no login screen shown.
        assertNotNull(SessionManager.getInstance().getCurrent());
        int[] groups = {R.id.button_cash_operations, R.id.button_alcohol_operations, R.id.button_commodities_operations,
                R.id.button_reports, R.id.button_settings, R.id.button_service};
        // Each of the six group buttons must be enabled for the first user.
        for (int id : groups) {
            assertTrue(menu.findViewById(id).isEnabled());
        }
        assertEquals(View.GONE, menu.findViewById(R.id.button_external_service).getVisibility());
    }
}
