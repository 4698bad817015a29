package ru.obvonex.tabletpos.part6b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.part1a.StartChain;
import ru.obvonex.tabletpos.ui.activities.ServiceActivity;
import ru.obvonex.tabletpos.ui.activities.settings.DictionariesSettingsActivity;
import ru.obvonex.tabletpos.ui.activities.settings.SettingsActivity;

/** Job 39/40, rights: a user whose profile lacks a right is refused what the right guards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class SettingsRightsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    /** After the start, a user of a profile with only these rights is the one logged in. */
    private static void logInWith(UserRight... rights) throws Exception {
        StartChain.toMainMenu();
        DictionaryRepository repository = DictionaryRepository.getInstance();
        TransactionGroup profile = new TransactionGroup(null, null, "Кладовщик", new HashSet<>(Arrays.asList(rights)));
        assertTrue(repository.addGroup(profile));
        Item user = repository.addItem("Сидоров", null, profile);
        assertTrue(SessionManager.getInstance().authenticate(user.getName(), null));
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return StartChain.launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).get();
    }

    @Test
    public void settingsMenuListsOnlyTheAreasOfHeldRights() throws Exception {
        logInWith(UserRight.SETTINGS_USERS, UserRight.SETTINGS_HARDWARE);
        SettingsActivity settings = open(SettingsActivity.class);
        ListView items = (ListView) settings.findViewById(R.id.list_menu);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals(settings.getString(R.string.settings_a_item_users), SettingsScreens.text(items.getAdapter().getView(0, null, items), R.id.text));
        assertEquals(settings.getString(R.string.settings_a_item_hardware), SettingsScreens.text(items.getAdapter().getView(1, null, items), R.id.text));
    }

    @Test
    public void screenOfAMissingRightIsRefused() throws Exception {
        logInWith(UserRight.SETTINGS_USERS);
        DictionariesSettingsActivity dictionaries = open(DictionariesSettingsActivity.class);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(dictionaries.getString(R.string.insufficient_rights), SettingsScreens.text(refusal.findViewById(R.id.tv_message), R.id.tv_message));
        assertEquals(0, ((ListView) dictionaries.findViewById(R.id.list_menu)).getAdapter().getCount());
        refusal.findViewById(R.id.button_done).performClick();
        assertTrue(dictionaries.isFinishing());
    }

    @Test
    public void serviceMenuDisablesTheButtonsOfMissingRights() throws Exception {
        logInWith(UserRight.SERVICE_FEEDBACK);
        ServiceActivity service = open(ServiceActivity.class);
        assertTrue(service.findViewById(R.id.button_feedback).isEnabled());
        assertFalse(service.findViewById(R.id.button_exchange).isEnabled());
        assertFalse(service.findViewById(R.id.button_database).isEnabled());
        assertFalse(service.findViewById(R.id.button_licensing).isEnabled());
        assertFalse(service.isFinishing());
    }
}
