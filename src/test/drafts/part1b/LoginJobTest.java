package ru.obvonex.tabletpos.part1b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.screen.LoginActivity;
import ru.obvonex.tabletpos.ui.screen.UserSelectActivity;

/**
 * Job 2: the user is chosen on UserSelectActivity, LoginActivity refuses a wrong password and
 * accepts the right one, and the cashier's profile grants only the cashier's rights.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private Item cashier;

    @Before
    public void setUp() {
        Part1bEngine.start();
        DictionaryRepository users = DictionaryRepository.getInstance();
        cashier = users.addItem("Иванова", SessionManager.makeToken("1234"), users.getGroup(2L));
        assertNotNull(cashier);
    }

    @Test
    public void chosenUserLogsInOnlyWithHisPassword() {
        UserSelectActivity select = Part1bEngine.open(UserSelectActivity.class, null);
        LinearLayout buttons = select.findViewById(R.id.layout_users);
        assertEquals(2, buttons.getChildCount());
        Button cashierButton = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if ("Иванова".contentEquals(((Button) buttons.getChildAt(i)).getText())) {
                cashierButton = (Button) buttons.getChildAt(i);
            }
        }
        cashierButton.performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Part1bEngine.open(LoginActivity.class, next);
        EditText secret = login.findViewById(R.id.edit_secret);
        secret.setText("0000");
        login.findViewById(R.id.button_login).performClick();
        assertFalse(login.isFinishing());
        assertNull(SessionManager.getInstance().getCurrent());
        assertEquals("", secret.getText().toString());

        secret.setText("1234");
        login.findViewById(R.id.button_login).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(cashier.getName(), SessionManager.getInstance().getCurrent().getName());

        // Rights of the cashier profile: selling, not the service menu.
        assertTrue(SessionManager.getInstance().containsItem(UserRight.CASH_OPERATIONS_SELL));
        assertFalse(SessionManager.getInstance().containsItem(UserRight.SERVICE_LICENSING));
        assertFalse(SessionManager.getInstance().containsItem(UserRight.SETTINGS_USERS));
    }

    @Test
    public void rightsNeedALoggedInUserWithAProfile() {
        SessionManager sessions = SessionManager.getInstance();
        sessions.clear();
        assertFalse(sessions.containsItem(UserRight.CASH_OPERATIONS_SELL));
        assertFalse(sessions.authenticate(cashier.getName(), null));
        assertFalse(sessions.authenticate("нет такого", SessionManager.makeToken("1234")));
        assertTrue(sessions.authenticate("1", null));
        assertTrue(sessions.containsItem(UserRight.SERVICE_LICENSING));
        assertTrue(sessions.containsItem(UserRight.SETTINGS_USERS));
    }
}
