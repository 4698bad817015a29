/*
 * Shows the session settings layout and attaches no behaviour of its own: onPostInit and
 * onBindControls are empty, and edit mode depends on the session settings right.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;

public class SessionSettingsActivity extends AbstractActivity {
    @Override
    protected void onPostInit() {
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_session);
    }

    @Override
    protected void onBindControls() {
    }

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_SESSION);
    }

}
