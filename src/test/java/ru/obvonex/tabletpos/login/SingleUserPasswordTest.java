package ru.obvonex.tabletpos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.screen.LoginActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * The only user, once given a password, is asked for it straight away (no choice
 * of users); cancelling the login ends the program.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleUserPasswordTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void theOnlyUserWithAPasswordIsAskedForItAndCancelEnds() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        DictionaryRepository users = DictionaryRepository.getInstance();
        Item admin = users.getItems().get(0);
        // The first listed user gets group 1 as its profile and the hash of "777", so that a
        // password is now needed to sign in.
        admin.setProfile(users.getGroup(1L));
        admin.setPasswordHash(SessionManager.makeToken("777"));
        assertTrue(users.updateItem(admin));

        // Pausing and resuming the menu makes it react to the changed user; idling the main looper
        // runs the work this posts.
        menu.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SessionManager.getInstance().getCurrent());
        Intent loginIntent = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The -1 default makes a missing "userId" extra fail the comparison instead of passing
        // silently.
        assertEquals((long) admin.getId(), loginIntent.getLongExtra("userId", -1));

        LoginActivity login = StartChain.launch(LoginActivity.class, loginIntent).get();
        login.findViewById(R.id.button_cancel).performClick();
        // Cancel ends the login screen with result code 102; handing that same code back to the
        // menu is what makes it finish.
        assertEquals(102, shadowOf(login).getResultCode());
        shadowOf(menu.get()).receiveResult(loginIntent, 102, null);
        assertTrue(menu.get().isFinishing());
        assertNull(SessionManager.getInstance().getCurrent());
    }
}
