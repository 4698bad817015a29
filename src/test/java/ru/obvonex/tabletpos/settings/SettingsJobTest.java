/*
 * Drives the users settings screens under Robolectric from a signed-in main menu and checks what
 * they store. Each test reaches the main menu through StartChain.toMainMenu and walks to the users
 * settings screen with users. An editor is then opened either by a tab's add button or by a list
 * row through openRow. Edits are saved with the accept menu action and read back afterwards. The
 * users helper is package-visible, so SettingsRightsTest reaches the screen along the same path.
 */
package ru.obvonex.tabletpos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.start.StartChain;
import ru.obvonex.tabletpos.goods.Nav;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.ProfilesSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.UsersSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.settings.EditProfileActivity;
import ru.obvonex.tabletpos.ui.widget.settings.SwitchButtonSetting;
import ru.obvonex.tabletpos.ui.activities.settings.EditUserActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.UsersSettingsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/**
 * Users settings: a profile is given rights and shows them again; taking the last
 * administrator's rights is refused. (SettingsRightsTest gives a user the profile and logs in.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class SettingsJobTest {

    /**
     * Runs once before the tests of the class; startSignIn starts its server only when none runs
     * yet, so classes in the same JVM share one.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /**
     * The controller must already show the main menu: the settings button is tapped, then the
     * users row of the settings list, and the users settings screen it starts is returned.
     */
    static ActivityController<UsersSettingsActivity> users(ActivityController<StartActivity> menu) {
        ActivityController<SettingsActivity> settings = Nav.click(menu, R.id.button_settings, SettingsActivity.class);
        return SettingsScreens.item(settings, R.string.settings_a_item_users, UsersSettingsActivity.class);
    }

    /** Opens the editor started by a tap on row of a tab's list. */
    private static <T extends Activity> ActivityController<T> openRow(ActivityController<UsersSettingsActivity> users,
            Class<? extends Fragment> tab, int row, Class<T> editor) throws Exception {
        // The tabs' fragments share view ids, so the list is looked up inside the fragment of the
        // given tab.
        ListView list = (ListView) SettingsScreens.inTab(users, tab, R.id.list);
        // Rows load in the background, so this waits (at most 500 rounds of idling and a 20 ms
        // sleep) until the adapter holds more than row + 1 items; for row 2 that is at least four.
        SettingsScreens.await(() -> list.getAdapter().getCount() > row + 1);
        // Taps the visible child at that row, passing the row as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        // The looper must run the queued tap first, or the editor would not have been started yet
        // when Nav.open looks for it.
        Nav.idle();
        return Nav.open(users, editor);
    }

    @Test
    public void profileRightsAreSavedAndShownAgain() throws Exception {
        ActivityController<UsersSettingsActivity> users = users(StartChain.toMainMenu());
        SettingsScreens.inTab(users, ProfilesSettingsFragment.class, R.id.button_add).performClick();
        Nav.idle();
        ActivityController<EditProfileActivity> profile = Nav.open(users, EditProfileActivity.class);
        ((EditText) profile.get().findViewById(R.id.edit_name)).setText("Старший кассир");
        // The right's row holds a switch, and the tap on that inner switch turns the users
        // settings right on.
        profile.get().findViewById(R.id.check_right_settings_users).findViewById(R.id.switch_button).performClick();
        // The journals group opens a dialog of its rights; entry 0 is checked and the dialog
        // confirmed.
        profile.get().findViewById(R.id.check_group_rights_journals).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).setItemChecked(0, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Accept saves the profile, and Nav.back returns to the users screen so its list can be
        // read again.
        Nav.menu(profile, R.id.action_accept);
        Nav.back(profile, users);

        // Reopened, the profile shows its name and rights again.
        ActivityController<EditProfileActivity> again = openRow(users, ProfilesSettingsFragment.class, 2, EditProfileActivity.class);
        assertEquals("Старший кассир", SettingsScreens.text(again.get(), R.id.edit_name));
        // Only the users right was switched on, so it reads checked while the main settings right
        // stays unchecked.
        assertTrue(((SwitchButtonSetting) again.get().findViewById(R.id.check_right_settings_users)).isChecked());
        assertFalse(((SwitchButtonSetting) again.get().findViewById(R.id.check_right_settings_main)).isChecked());
        // The group row lists its chosen rights in text_rights; checking entry 0 alone leaves
        // exactly the documents journal right.
        assertEquals(UserRight.DOCUMENTS_JOURNAL.toString(), SettingsScreens.text(again.get().findViewById(R.id.check_group_rights_journals), R.id.text_rights));
    }

    /** The only administrator may not give himself the cashier profile: the change is refused and not stored. */
    @Test
    public void lastAdministratorKeepsHisProfile() throws Exception {
        // Row 0 of the users list is opened; the checks below read the stored user with id 1.
        ActivityController<EditUserActivity> edit = openRow(users(StartChain.toMainMenu()), UsersSettingsFragment.class, 0, EditUserActivity.class);
        edit.get().findViewById(R.id.edit_profile).performClick();
        Nav.idle();
        // Dialog row 1 is picked, and the next assert requires it to be the cashier profile.
        SettingsScreens.pickInDialog(1);
        assertEquals("Кассир", SettingsScreens.text(edit.get(), R.id.edit_profile));
        Nav.menu(edit, R.id.action_accept);

        // The screen stays open because the save was refused.
        assertFalse(edit.get().isFinishing());
        // The stored user with id 1 still has the profile with id 1, so nothing was written.
        assertEquals(Long.valueOf(1L), DictionaryRepository.getInstance().getItemById(1L).getProfile().getId());

        // The refused change is still unsaved, so back warns instead of leaving.
        edit.get().onBackPressed();
        Nav.idle();
        assertFalse(edit.get().isFinishing());
    }
}
