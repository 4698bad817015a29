/*
 * Shows the activity_settings_egais layout. Edit mode is whatever performOperation returns for the
 * SETTINGS_EGAIS right. No listeners are attached and no post-init work is done here.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;

public class EgaisSettingsActivity extends AbstractActivity {
    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_EGAIS);
    }

    @Override
    protected void onBindControls() {

    }

    @Override
    protected void onPostInit() {

    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_egais);
    }
}
