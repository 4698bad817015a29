package ru.obvonex.tabletpos.part6b;

import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.part6a.Nav;
import ru.obvonex.tabletpos.ui.activities.DatabaseActivity;
import ru.obvonex.tabletpos.ui.activities.ExchangeActivity;
import ru.obvonex.tabletpos.ui.activities.FeedbackActivity;
import ru.obvonex.tabletpos.ui.activities.HelpActivity;
import ru.obvonex.tabletpos.ui.activities.ServiceActivity;
import ru.obvonex.tabletpos.ui.screen.LicensingActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/** Job 40: the service menu reaches exchange, database, licensing and feedback; help opens from the about dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ServiceJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    private static void reach(ActivityController<ServiceActivity> service, int button, Class<? extends android.app.Activity> screen) {
        ActivityController<? extends android.app.Activity> opened = Nav.click(service, button, screen);
        assertFalse(opened.get().isFinishing());
        opened.get().finish();
        Nav.back(opened, service);
    }

    @Test
    public void job40_serviceMenuReachesEachScreen() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ActivityController<ServiceActivity> service = Nav.click(menu, R.id.button_service, ServiceActivity.class);
        reach(service, R.id.button_exchange, ExchangeActivity.class);
        reach(service, R.id.button_database, DatabaseActivity.class);
        reach(service, R.id.button_licensing, LicensingActivity.class);
        reach(service, R.id.button_feedback, FeedbackActivity.class);

        // Help opens from the about dialog of the menus' header.
        service.get().finish();
        Nav.back(service, menu);
        menu.get().findViewById(R.id.button_about).performClick();
        Nav.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.link_help).performClick();
        assertFalse(Nav.open(menu, HelpActivity.class).get().isFinishing());
    }
}
