package ru.obvonex.tabletpos.part1b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.screen.ExitActivity;

/** Job 5: the exit screen logs out, exits, and closes an open shift first when asked. */
@RunWith(RobolectricTestRunner.class)
public class ExitJobTest {

    @Before
    public void setUp() {
        Part1bEngine.start();
        assertTrue(SessionManager.getInstance().authenticate("1", null));
    }

    @Test
    public void logoutForgetsTheUser() {
        ExitActivity exit = Part1bEngine.open(ExitActivity.class, null);
        exit.findViewById(R.id.button_logout).performClick();
        assertTrue(exit.isFinishing());
        assertNull(SessionManager.getInstance().getCurrent());
    }

    @Test
    public void exitClosesTheOpenShiftWhenConfirmed() {
        AppSettings.getInstance().setSessionOpen(true);
        ExitActivity exit = Part1bEngine.open(ExitActivity.class, null);
        exit.findViewById(R.id.button_exit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.button_yes).performClick();
        Part1bEngine.waitFor(exit::isFinishing);
        assertFalse(AppSettings.getInstance().isSessionOpen());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
    }
}
