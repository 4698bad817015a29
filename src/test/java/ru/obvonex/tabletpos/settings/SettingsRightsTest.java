package ru.obvonex.tabletpos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import ru.obvonex.tabletpos.ui.activities.ServiceActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.ProfilesSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.UsersSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.settings.EditProfileActivity;
import ru.obvonex.tabletpos.ui.activities.settings.EditUserActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.UsersSettingsActivity;
import ru.obvonex.tabletpos.ui.screen.LoginActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.UserSelectActivity;

/**
 * Job 39/2, rights: a profile given some rights and a user of it are made on the users settings
 * screens (a user without a name is refused); logged in through the login screens, that user is
 * refused every menu area and button whose right the profile lacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class SettingsRightsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void userOfAProfileIsRefusedWhatItsRightsLack() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ActivityController<UsersSettingsActivity> users = SettingsJobTest.users(menu);
        SettingsScreens.inTab(users, ProfilesSettingsFragment.class, R.id.button_add).performClick();
        Nav.idle();
        ActivityController<EditProfileActivity> profile = Nav.open(users, EditProfileActivity.class);
        ((EditText) profile.get().findViewById(R.id.edit_name)).setText("Кладовщик");
        for (int right : new int[]{R.id.check_right_settings_users, R.id.check_right_settings_hardware, R.id.check_right_feedback})
            profile.get().findViewById(right).findViewById(R.id.switch_button).performClick();
        Nav.menu(profile, R.id.action_accept);
        Nav.back(profile, users);

        SettingsScreens.inTab(users, UsersSettingsFragment.class, R.id.button_add).performClick();
        Nav.idle();
        ActivityController<EditUserActivity> user = Nav.open(users, EditUserActivity.class);
        Nav.menu(user, R.id.action_accept);
        assertFalse(user.get().isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) user.get().findViewById(R.id.edit_name)).setText("Сидоров");
        ((EditText) user.get().findViewById(R.id.edit_password)).setText("4321");
        user.get().findViewById(R.id.edit_profile).performClick();
        Nav.idle();
        SettingsScreens.pickInDialog(((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getAdapter().getCount() - 1);
        Nav.menu(user, R.id.action_accept);
        assertTrue(user.get().isFinishing());

        // Back at the front, the start asks who works: Сидоров logs in with his password.
        menu.resume();
        Nav.idle();
        Intent select = shadowOf(menu.get()).getNextStartedActivity();
        UserSelectActivity who = StartChain.launch(UserSelectActivity.class, select).get();
        LinearLayout buttons = who.findViewById(R.id.layout_users);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if ("Сидоров".equals(((Button) buttons.getChildAt(i)).getText().toString()))
                buttons.getChildAt(i).performClick();
        Intent loginIntent = shadowOf(who).getNextStartedActivity();
        LoginActivity login = StartChain.launch(LoginActivity.class, loginIntent).get();
        ((EditText) login.findViewById(R.id.edit_secret)).setText("4321");
        login.findViewById(R.id.button_login).performClick();
        assertTrue(login.isFinishing());
        shadowOf(who).receiveResult(loginIntent, Activity.RESULT_OK, null);
        shadowOf(menu.get()).receiveResult(select, Activity.RESULT_OK, null);
        menu.pause().resume();
        Nav.idle();

        assertFalse(menu.get().findViewById(R.id.button_cash_operations).isEnabled());
        ActivityController<SettingsActivity> settings = Nav.click(menu, R.id.button_settings, SettingsActivity.class);
        ListView items = (ListView) settings.get().findViewById(R.id.list_menu);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals(settings.get().getString(R.string.settings_a_item_users), SettingsScreens.text(items.getAdapter().getView(0, null, items), R.id.text));
        assertEquals(settings.get().getString(R.string.settings_a_item_hardware), SettingsScreens.text(items.getAdapter().getView(1, null, items), R.id.text));
        settings.get().finish();
        Nav.back(settings, menu);

        ServiceActivity service = Nav.click(menu, R.id.button_service, ServiceActivity.class).get();
        assertTrue(service.findViewById(R.id.button_feedback).isEnabled());
        assertFalse(service.findViewById(R.id.button_exchange).isEnabled());
        assertFalse(service.findViewById(R.id.button_database).isEnabled());
        assertFalse(service.findViewById(R.id.button_licensing).isEnabled());
    }
}
