/*
 * Adds a second user, leaves the main menu with back, logs out on the exit screen, and then checks
 * that the menu asks who works when it resumes. The exit screen is built by hand so that its
 * calling activity can be set before setup. SessionManager's current user is the shared state: the
 * first user before logout and null after it. The exit result is handed back to the menu with
 * receiveResult before the menu is resumed.
 */
package ru.obvonex.tabletpos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.ui.screen.ExitActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.UserSelectActivity;

/**
 * Log out: with a second user the exit screen offers logout; it forgets the user without
 * ending the program, and the main menu asks who works next.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * Runs once for the class, so what StartChain.startSignIn sets up is shared by its tests.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void logoutForgetsTheUserAndTheMenuAsksAgain() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        DictionaryRepository users = DictionaryRepository.getInstance();
        users.addItem("Иванова", SessionManager.makeToken("1234"), users.getGroup(2L));
        // Adding a user while the menu stays in front starts nothing; the question waits for a
        // resume.
        Intent select = shadowOf(menu.get()).getNextStartedActivity();
        assertNull(select);

        menu.get().onBackPressed();
        // Back on the menu starts the exit screen, whose intent is taken here.
        Intent exitIntent = shadowOf(menu.get()).getNextStartedActivity();
        // Started for a result by this app, so the exit screen keeps the user logged in.
        ActivityController<ExitActivity> screen = Robolectric.buildActivity(ExitActivity.class, exitIntent);
        // Set before setup(), so the caller is already in place when the exit screen is created.
        shadowOf(screen.get()).setCallingActivity(new ComponentName(menu.get(), StartActivity.class));
        ExitActivity exit = screen.setup().get();
        // The first user is still logged in before logout.
        assertEquals("Администратор", SessionManager.getInstance().getCurrent().getName());
        assertTrue(exit.findViewById(R.id.button_logout).isEnabled());
        exit.findViewById(R.id.button_logout).performClick();
        assertTrue(exit.isFinishing());
        // Logout finishes the screen with RESULT_CANCELED and clears the current user.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        assertNull(SessionManager.getInstance().getCurrent());

        // That result reaches the menu and does not make it finish.
        shadowOf(menu.get()).receiveResult(exitIntent, Activity.RESULT_CANCELED, null);
        menu.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!menu.get().isFinishing());
        Intent next = shadowOf(menu.get()).getNextStartedActivity();
        // With nobody logged in and two users, the resume starts user selection, which offers both
        // users.
        assertEquals(UserSelectActivity.class.getName(), next.getComponent().getClassName());
        UserSelectActivity choose = StartChain.launch(UserSelectActivity.class, next).get();
        assertEquals(2, ((LinearLayout) choose.findViewById(R.id.layout_users)).getChildCount());
    }
}
