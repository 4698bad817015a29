/*
 * Adds a second user after the first start, then follows the start through user selection and
 * LoginActivity until the main menu returns with that user's rights. Each screen is launched from
 * the intent the previous one started. Results are handed back by hand with receiveResult, from
 * LoginActivity to UserSelectActivity to StartActivity, because Robolectric does not deliver them
 * itself. pause().resume() followed by a main-looper idle makes StartActivity look at the users
 * again, both to ask who works and to redraw the menu. SessionManager's current user is null from
 * selection until a correct password.
 */
package ru.obvonex.tabletpos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.screen.LoginActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.UserSelectActivity;

/**
 * With a second user the start asks who works, LoginActivity refuses a wrong password and
 * accepts the right one, and the main menu then enables only the cashier profile's groups.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Runs once for the class, so what StartChain.startSignIn sets up is shared by its tests.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void chosenUserLogsInOnlyWithHisPasswordAndGetsHisRights() throws Exception {
        ActivityController<StartActivity> start = StartChain.toMainMenu();
        DictionaryRepository users = DictionaryRepository.getInstance();
        // The secret is stored as SessionManager.makeToken of "1234", the password typed later.
        // Group 2L gives the rights checked at the end.
        Item cashier = users.addItem("Иванова", SessionManager.makeToken("1234"), users.getGroup(2L));
        assertNotNull(cashier);

        // Back to the front: two users now, so the start asks who works.
        start.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The session is emptied while a user is still to be chosen.
        assertNull(SessionManager.getInstance().getCurrent());
        Intent selectIntent = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(UserSelectActivity.class.getName(), selectIntent.getComponent().getClassName());
        UserSelectActivity select = StartChain.launch(UserSelectActivity.class, selectIntent).get();
        LinearLayout buttons = select.findViewById(R.id.layout_users);
        assertEquals(2, buttons.getChildCount());
        // The new user is the second button, after the user already present.
        Button cashierButton = (Button) buttons.getChildAt(1);
        assertEquals("Иванова", cashierButton.getText().toString());
        cashierButton.performClick();
        Intent loginIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity login = StartChain.launch(LoginActivity.class, loginIntent).get();
        EditText secret = login.findViewById(R.id.edit_secret);
        secret.setText("0000");
        login.findViewById(R.id.button_login).performClick();
        // A wrong password keeps the screen open, logs nobody in and empties the field.
        assertFalse(login.isFinishing());
        assertNull(SessionManager.getInstance().getCurrent());
        assertEquals("", secret.getText().toString());

        secret.setText("1234");
        login.findViewById(R.id.button_login).performClick();
        assertTrue(login.isFinishing());
        // The right password finishes the screen with RESULT_OK and makes the cashier the current
        // user.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Иванова", SessionManager.getInstance().getCurrent().getName());
        // the documents she makes are stamped with her user code
        assertEquals(cashier.getCode(), AppSettings.getInstance().getLastLoggedInUserCode());

        // Handed back by hand: the selection screen finishes on RESULT_OK, and the menu then
        // receives the result.
        shadowOf(select).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        shadowOf(start.get()).receiveResult(selectIntent, Activity.RESULT_OK, null);
        // A second resume redraws the menu for the user now logged in.
        start.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The cashier sells but has no settings and no service.
        StartActivity menu = start.get();
        // Cash operations stays enabled, while settings and service are disabled for this user's
        // group.
        assertTrue(menu.findViewById(R.id.button_cash_operations).isEnabled());
        assertFalse(menu.findViewById(R.id.button_settings).isEnabled());
        assertFalse(menu.findViewById(R.id.button_service).isEnabled());
        assertEquals("Иванова", SessionManager.getInstance().getCurrent().getName());
    }
}
