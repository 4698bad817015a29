/*
 * Builds profiles and users on the users settings screens, then logs those users in and checks
 * which menu areas and buttons they get. addProfile and addUser drive the two editors, and the
 * lambda handed to addProfile chooses the rights on the live profile screen. logIn walks the user
 * selection and login screens that the start screen opens on resume, delivering each result by
 * hand. Users made by one test stay in the database for the next, so toMainMenu logs the
 * administrator in whenever the start already asks who works. Each test runs in the order profile,
 * user, log in, checks.
 */
package ru.obvonex.tabletpos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.activities.EgaisCatalogsActivity;
import ru.obvonex.tabletpos.ui.activities.ServiceActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.ProfilesSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.UsersSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.settings.EditProfileActivity;
import ru.obvonex.tabletpos.ui.activities.settings.EditUserActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.UsersSettingsActivity;
import ru.obvonex.tabletpos.ui.screen.AlcoholOperationsActivity;
import ru.obvonex.tabletpos.ui.screen.LoginActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;
import ru.obvonex.tabletpos.ui.screen.UserSelectActivity;

/**
 * Rights: a profile given some rights and a user of it are made on the users settings
 * screens (a user without a name is refused); logged in through the login screens, that user is
 * refused every menu area and button whose right the profile lacks. A user whose only alcohol rights are
 * the catalog lists opens the alcohol operations and the catalogs from them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class SettingsRightsTest {

    /**
     * Once per class, before the first StartChain.toMainMenu call needs the sign-in server.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /** Makes a profile on the profiles tab, its rights set on the profile screen by rights. */
    private static void addProfile(ActivityController<UsersSettingsActivity> users, String name, Consumer<EditProfileActivity> rights) {
        // Taps add on the profiles tab; after idling, the profile editor it started is picked up.
        SettingsScreens.inTab(users, ProfilesSettingsFragment.class, R.id.button_add).performClick();
        Nav.idle();
        ActivityController<EditProfileActivity> profile = Nav.open(users, EditProfileActivity.class);
        ((EditText) profile.get().findViewById(R.id.edit_name)).setText(name);
        // The caller's lambda sets the rights on the live editor after the name is typed and
        // before accept saves it.
        rights.accept(profile.get());
        Nav.menu(profile, R.id.action_accept);
        // Returning to the users screen lets the next helper act on its tabs.
        Nav.back(profile, users);
    }

    /** Makes a user of the profile on the users tab; a user without a name is refused first. */
    private static void addUser(ActivityController<UsersSettingsActivity> users, String name, String password, String profile) {
        SettingsScreens.inTab(users, UsersSettingsFragment.class, R.id.button_add).performClick();
        Nav.idle();
        ActivityController<EditUserActivity> user = Nav.open(users, EditUserActivity.class);
        // Accepting with the name still empty must leave the editor open; the warning dialog it
        // shows is dismissed before the fields are filled.
        Nav.menu(user, R.id.action_accept);
        assertFalse(user.get().isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) user.get().findViewById(R.id.edit_name)).setText(name);
        ((EditText) user.get().findViewById(R.id.edit_password)).setText(password);
        // Opens the profile choice dialog, which is read as the latest dialog.
        user.get().findViewById(R.id.edit_profile).performClick();
        Nav.idle();
        ListView profiles = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Rows are rendered one by one and searched for the profile name; the first match is
        // tapped and the loop stops, so with no match no profile is picked.
        for (int i = 0; i < profiles.getAdapter().getCount(); i++)
            if (Nav.texts(profiles.getAdapter().getView(i, null, profiles)).contains(profile)) {
                SettingsScreens.pickInDialog(i);
                break;
            }
        Nav.menu(user, R.id.action_accept);
        // A finishing editor shows that the user was stored.
        assertTrue(user.get().isFinishing());
    }

    /**
     * The main menu for the administrator: the users another case of this class made stay in the database,
     * and then the start asks who works.
     */
    private static ActivityController<StartActivity> toMainMenu() throws InterruptedException {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        // A pending started activity means the start screen asks who works. For example, in the
        // test run after another test has made a user, the administrator is then picked without a
        // password.
        if (shadowOf(menu.get()).peekNextStartedActivity() != null)
            logIn(menu, "Администратор", null);
        return menu;
    }

    /** Back at the front, the start asks who works: the user logs in with his password (none: at once). */
    private static void logIn(ActivityController<StartActivity> menu, String name, String password) {
        // Resuming the start screen makes it start the user selection, whose intent is taken next.
        menu.resume();
        Nav.idle();
        Intent select = shadowOf(menu.get()).getNextStartedActivity();
        // Robolectric does not launch started activities, so the selection screen is built from
        // that intent by hand.
        UserSelectActivity who = StartChain.launch(UserSelectActivity.class, select).get();
        LinearLayout buttons = who.findViewById(R.id.layout_users);
        // Every user button whose label equals the name is tapped.
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (name.equals(((Button) buttons.getChildAt(i)).getText().toString()))
                buttons.getChildAt(i).performClick();
        // With a password, the tap started the login screen: it is launched, the secret typed and
        // login pressed, which must finish it.
        if (password != null) {
            Intent loginIntent = shadowOf(who).getNextStartedActivity();
            LoginActivity login = StartChain.launch(LoginActivity.class, loginIntent).get();
            ((EditText) login.findViewById(R.id.edit_secret)).setText(password);
            login.findViewById(R.id.button_login).performClick();
            assertTrue(login.isFinishing());
            // Results do not travel between activities here, so the login result goes to the
            // selection screen by hand, and below the selection result goes to the start screen.
            shadowOf(who).receiveResult(loginIntent, Activity.RESULT_OK, null);
        }
        assertTrue(who.isFinishing());
        shadowOf(menu.get()).receiveResult(select, Activity.RESULT_OK, null);
        // Pause then resume lets the start screen act on the delivered result and show the menu
        // for the new user.
        menu.pause().resume();
        Nav.idle();
    }

    @Test
    public void userOfAProfileIsRefusedWhatItsRightsLack() throws Exception {
        ActivityController<StartActivity> menu = toMainMenu();
        ActivityController<UsersSettingsActivity> users = SettingsJobTest.users(menu);
        addProfile(users, "Кладовщик", profile -> {
            // Three switches are tapped: users settings, hardware settings and feedback; every
            // other right stays as the new profile has it.
            for (int right : new int[]{R.id.check_right_settings_users, R.id.check_right_settings_hardware, R.id.check_right_feedback})
                profile.findViewById(right).findViewById(R.id.switch_button).performClick();
        });
        addUser(users, "Сидоров", "4321", "Кладовщик");
        logIn(menu, "Сидоров", "4321");

        // The profile lacks the cash right, so cash operations are disabled.
        assertFalse(menu.get().findViewById(R.id.button_cash_operations).isEnabled());
        ActivityController<SettingsActivity> settings = Nav.click(menu, R.id.button_settings, SettingsActivity.class);
        ListView items = (ListView) settings.get().findViewById(R.id.list_menu);
        // Only two settings rows remain, users then hardware, matching the two settings rights
        // given.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals(settings.get().getString(R.string.settings_a_item_users), SettingsScreens.text(items.getAdapter().getView(0, null, items), R.id.text));
        assertEquals(settings.get().getString(R.string.settings_a_item_hardware), SettingsScreens.text(items.getAdapter().getView(1, null, items), R.id.text));
        // The settings screen is finished by hand before Nav.back returns to the menu.
        settings.get().finish();
        Nav.back(settings, menu);

        ServiceActivity service = Nav.click(menu, R.id.button_service, ServiceActivity.class).get();
        // Feedback was granted; exchange, database and licensing were not, so only feedback is
        // enabled.
        assertTrue(service.findViewById(R.id.button_feedback).isEnabled());
        assertFalse(service.findViewById(R.id.button_exchange).isEnabled());
        assertFalse(service.findViewById(R.id.button_database).isEnabled());
        assertFalse(service.findViewById(R.id.button_licensing).isEnabled());
    }

    @Test
    public void userWithOnlyTheCatalogRightsOpensTheAlcoholCatalogs() throws Exception {
        ActivityController<StartActivity> menu = toMainMenu();
        ActivityController<UsersSettingsActivity> users = SettingsJobTest.users(menu);
        addProfile(users, "Товаровед", profile -> {
            // Tapping the EGAIS documents right opens a dialog listing its sub-rights.
            profile.findViewById(R.id.check_right_commodities_operations_egais_documents).performClick();
            Nav.idle();
            ListView rights = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
            // Only the three catalog list rights are wanted; they are matched by toString against
            // the dialog's items.
            List<String> catalogs = Arrays.asList(UserRight.COMMODITIES_OPERATIONS_EGAIS_ORGINFO_LIST.toString(),
                    UserRight.COMMODITIES_OPERATIONS_EGAIS_COMMODITY_LIST.toString(), UserRight.COMMODITIES_OPERATIONS_EGAIS_PRODUCT_INFO_LIST.toString());
            // Each matching row is clicked, which toggles it on; the other rows stay as they were.
            for (int i = 0; i < rights.getAdapter().getCount(); i++)
                if (catalogs.contains(rights.getAdapter().getItem(i)))
                    rights.performItemClick(rights.getAdapter().getView(i, null, rights), i, i);
            Nav.answer(R.id.button_ok);
        });
        addUser(users, "Петров", "5678", "Товаровед");
        logIn(menu, "Петров", "5678");

        ActivityController<AlcoholOperationsActivity> alcohol = Nav.click(menu, R.id.button_alcohol_operations, AlcoholOperationsActivity.class);
        // A refusal would show a dialog, so the latest one must not be showing; its texts go into
        // the failure message.
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertFalse("refused: " + Nav.texts(refusal.getWindow().getDecorView()), refusal.isShowing());
        // Without the documents right the documents button stays disabled, while the catalogs
        // button still opens its screen.
        assertFalse(alcohol.get().findViewById(R.id.button_egais_documents).isEnabled());
        EgaisCatalogsActivity catalogs = Nav.click(alcohol, R.id.button_egais_catalogs, EgaisCatalogsActivity.class).get();
        // The org info list right was among the three granted, so its button is enabled.
        assertTrue(catalogs.findViewById(R.id.button_orginfo_list).isEnabled());
    }
}
