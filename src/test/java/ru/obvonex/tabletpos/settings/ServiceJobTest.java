/*
 * Walks from the main menu into the service menu's feedback screen and, through the menu's about
 * dialog, into help. Sending an empty message must put an error on the text field and start
 * nothing. Sending real text must start an activity that wraps an ACTION_SEND intent carrying that
 * text, and must close the feedback screen.
 */
package ru.obvonex.tabletpos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.activities.FeedbackActivity;
import ru.obvonex.tabletpos.ui.activities.HelpActivity;
import ru.obvonex.tabletpos.ui.activities.ServiceActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * The service menu's feedback refuses an empty message and hands a written one to a
 * sending app; help, opened from the about dialog, shows its text. (Exchange, database and
 * licensing are driven from the service menu by their own tests.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ServiceJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // JUnit calls a BeforeClass method a single time, before the first test of the class.
        StartChain.startSignIn();
    }

    @Test
    public void feedbackIsSentAndHelpIsShown() throws Exception {
        // The menu controller is kept because the about dialog and the help screen are reached
        // from it after the feedback part.
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ActivityController<ServiceActivity> service = Nav.click(menu, R.id.button_service, ServiceActivity.class);
        FeedbackActivity feedback = Nav.click(service, R.id.button_feedback, FeedbackActivity.class).get();
        EditText message = (EditText) feedback.findViewById(R.id.edit_message);
        feedback.findViewById(R.id.button_send).performClick();
        assertNotNull(message.getError());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        message.setText("Не печатается чек");
        feedback.findViewById(R.id.button_send).performClick();
        // The started intent carries the real send intent in its EXTRA_INTENT extra, so the test
        // unwraps it before checking the action and the text.
        Intent send = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Не печатается чек", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());

        menu.get().findViewById(R.id.button_about).performClick();
        // Idles so that the about dialog exists before ShadowDialog is asked for the latest
        // dialog.
        Nav.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.link_help).performClick();
        HelpActivity help = Nav.open(menu, HelpActivity.class).get();
        assertEquals(help.getString(R.string.help_a_text), SettingsScreens.text(help, R.id.text_help));
    }
}
