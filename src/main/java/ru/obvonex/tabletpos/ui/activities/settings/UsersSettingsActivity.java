/*
 * Two-tab screen showing users, then profiles, each tab with a newly created fragment. Editing
 * needs the users settings right.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractTabActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.ProfilesSettingsFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.UsersSettingsFragment;

public class UsersSettingsActivity extends AbstractTabActivity {
    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_USERS);
    }

    @Override
    protected void setupTabs(List<TabPage> tabs) {
        tabs.add(new TabPage(R.string.users_settings_a_title_users, new UsersSettingsFragment()));
        tabs.add(new TabPage(R.string.users_settings_a_title_profiles, new ProfilesSettingsFragment()));
    }
}
