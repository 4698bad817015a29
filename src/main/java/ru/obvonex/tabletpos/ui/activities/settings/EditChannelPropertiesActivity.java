/*
 * Hosts the channel properties editor fragment, passes it the channel id from the launching
 * intent, and requires SETTINGS_EXCHANGE for editing.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.settings.EditChannelPropertiesFragment;

/**
 * Отображение и редактирование настроек транспортного канала.
 */

public class EditChannelPropertiesActivity extends AbstractActivity {

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_EXCHANGE);
    }

    @Override
    protected void onPostInit() {
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_edit_channel_properties);

        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag first keeps an existing instance when the content is
        // created again, instead of adding a duplicate on top of it.
        Fragment fragment =
                fm.findFragmentByTag("TAG_EDIT_CHANNEL_PROPERTIES_FRAGMENT");
        if (fragment == null) {
            EditChannelPropertiesFragment f = EditChannelPropertiesFragment.newInstance(
                    getIntent().getLongExtra("IN_CHANNEL_PROPERTIES_ID", -1L));
            // This tag is the one looked up above, so the two must change together.
            fm.beginTransaction().add(R.id.container, f,
                    "TAG_EDIT_CHANNEL_PROPERTIES_FRAGMENT").commit();
        }
    }

    @Override
    protected void onBindControls() {
    }
}
