/*
 * Shows the activity_settings_main layout. Edit mode is whatever performOperation returns for the
 * SETTINGS_MAIN right. No listeners are attached and no post-init work is done in this class.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;

/**
 * Настройки работы приложения
 */
public class MainSettingsActivity extends AbstractActivity {

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_MAIN);
    }

    @Override
    protected void onBindControls() {

    }

    @Override
    protected void onPostInit() {

    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_main);
    }
}
