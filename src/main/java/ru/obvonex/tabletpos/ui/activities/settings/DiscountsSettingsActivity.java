/*
 * Shows the discounts settings layout, with no controls to bind and no post-init work. Editing
 * requires SETTINGS_DICTIONARIES, the same right as the other dictionary screens.
 */
package ru.obvonex.tabletpos.ui.activities.settings;

import android.os.Bundle;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;

/**
 * Настройка скидок
 */

public class DiscountsSettingsActivity extends AbstractActivity {

    @Override
    protected boolean isEditMode() {
        return performOperation(UserRight.SETTINGS_DICTIONARIES);
    }

    @Override
    protected void onPostInit() {
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout supplies all content.
        setContentView(R.layout.activity_settings_discounts);
    }

    @Override
    protected void onBindControls() {
    }
}
