package ru.obvonex.tabletpos.part6b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.part6a.Nav;
import ru.obvonex.tabletpos.ui.activities.settings.EditUserActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.UsersSettingsActivity;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

/** Job 39: a user with a profile is added in the users settings; a user without a name is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class SettingsJobTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    private static Item findUser(String name) {
        for (Item user : DictionaryRepository.getInstance().getItems())
            if (name.equals(user.getCode()))
                return user;
        return null;
    }

    @Test
    public void job39_userWithAProfileIsAdded() throws Exception {
        ActivityController<StartActivity> menu = StartChain.toMainMenu();
        ActivityController<SettingsActivity> settings = Nav.click(menu, R.id.button_settings, SettingsActivity.class);
        ListView items = (ListView) settings.get().findViewById(R.id.list_menu);
        String usersTitle = settings.get().getString(R.string.settings_a_item_users);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            android.view.View row = items.getAdapter().getView(i, null, items);
            if (usersTitle.equals(((TextView) row.findViewById(R.id.text)).getText().toString()))
                items.performItemClick(row, i, i);
        }
        Nav.idle();
        ActivityController<UsersSettingsActivity> users = Nav.open(settings, UsersSettingsActivity.class);
        ActivityController<EditUserActivity> edit = Nav.click(users, R.id.button_add, EditUserActivity.class);
        int before = DictionaryRepository.getInstance().getItems().size();

        Nav.menu(edit, R.id.action_accept);
        assertEquals(before, DictionaryRepository.getInstance().getItems().size());
        assertFalse(edit.get().isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) edit.get().findViewById(R.id.edit_name)).setText("Кассир Петров");
        edit.get().findViewById(R.id.edit_profile).performClick();
        Nav.idle();
        Dialog profiles = ShadowDialog.getLatestDialog();
        ListView list = (ListView) profiles.findViewById(R.id.list);
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        Nav.idle();
        String chosen = ((TextView) edit.get().findViewById(R.id.edit_profile)).getText().toString();
        Nav.menu(edit, R.id.action_accept);

        Item added = findUser("Кассир Петров");
        assertNotNull(added);
        assertEquals(chosen, DictionaryRepository.getInstance().getItemById(added.getId()).getKind().getDescription());
    }
}
